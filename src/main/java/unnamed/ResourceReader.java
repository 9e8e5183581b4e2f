/*
 * Reads byte chunks from a packed resource whose header is an int count followed by that many int
 * sizes, with each data byte XORed with a key. All state is static and shared. open reads the
 * header and resets index, readChunk then returns chunks in stored order, and close releases the
 * stream. loadEntry instead opens the resource itself and fetches one entry by position.
 */
package unnamed;

import java.io.DataInputStream;

public final class ResourceReader {
    public static DataInputStream input;
    public static int offset[];
    public static byte key = 0;
    public static int index;

    public ResourceReader(){
    }

    /**
     * Stores rkey for later reads; exceptions while opening the stream or reading the header are
     * swallowed.
     */
    public final static void open(String url,byte rkey, Class cl)
    {
        ResourceReader.key = rkey;
        ResourceReader.index = 0;
        try{
            ResourceReader.input = new DataInputStream((cl.getResourceAsStream(url)));
            int i;
            /* Init array of chunk sizes */
            offset = new int[ResourceReader.input.readInt()];
            /* Fill array */
            for (i = 0; i < offset.length; i++) {
                offset[i] = ResourceReader.input.readInt();
            }
        }
        catch(Exception e){}
    }

    public final static void close()
    {
        offset = null;
        try {
            ResourceReader.input.close();
        } catch (Exception ex1) {
            System.out.println(""+ex1);
        }
        ResourceReader.input = null;
    }

    /**
     * Reads offset[index] bytes from the current stream position, so calls must come after open
     * and follow one another in chunk order.
     */
    public final static byte[] readChunk(){
        int i;
        /* Init buffer needed to be loaded */
        byte buffer[] = new byte[ResourceReader.offset[ResourceReader.index]];
        try {
            for (i = 0; i < buffer.length; i++) {
                buffer[i] = (byte)(ResourceReader.input.readByte() ^ key);
            }
        } catch (Exception ex2) {
            System.out.println(""+ex2);
        }
        /* Advance to the next chunk */
        ResourceReader.index++;
        /* Return array of bytes with loaded chunk */
        return buffer;
    }

    /**
     * Uses its own stream rather than open's header state, but overwrites the shared key and
     * input; returns null if a failure happens before the buffer is created.
     */
    public final static byte[] loadEntry(int ic,String fn,byte rk, Class cl){
        int start = 0;
        int end =0;
        int i;
        byte buff[] = null;
        ResourceReader.key = rk;
        try {
            ResourceReader.input = new DataInputStream((cl.getResourceAsStream(fn)));
            int toRead, r;
            toRead = ResourceReader.input.readInt();
            /* Sum sizes of preceding entries to skip them */
            for (r = 0; r < toRead; r++) {
                if(r < ic) start += ResourceReader.input.readInt();
                else if(r == ic) end = ResourceReader.input.readInt();
                else ResourceReader.input.readInt();
            }
            // Example: sizes 10, 20 and 5 with ic 2 give start 30 and end 5, so 30 bytes are
            // skipped and 5 are read.
            ResourceReader.input.skipBytes(start);
            buff = new byte[end];
            for (i = 0; i < buff.length; i++) {
                buff[i] = (byte)(ResourceReader.input.readByte() ^ ResourceReader.key);
            }
            ResourceReader.input.close();
            ResourceReader.input = null;
        } catch (Exception ex3) {
        }
        return buff;
    }

}
