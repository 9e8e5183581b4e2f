/*
 * Checks that ResourceReader gives the same bytes for an entry, whether the pack is read chunk by
 * chunk from the start or one entry is loaded alone by its index.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ResourcePackTest {

    @Test
    public void anEntryLoadedAloneEqualsTheSameEntryReadInOrder() {
        byte[][] chunks = new byte[89][];
        ResourceReader.open("/Game/images/res.pak", (byte) 83, GameView.class);
        for (int i = 0; i < 89; i++) {
            chunks[i] = ResourceReader.readChunk();
        }
        ResourceReader.close();
        // These are the first, a middle and the last of the 89 entries.
        int[] entries = {0, 44, 88};
        for (int i = 0; i < entries.length; i++) {
            byte[] alone = ResourceReader.loadEntry(entries[i], "/Game/images/res.pak", (byte) 83, GameView.class);
            assertArrayEquals("entry " + entries[i], chunks[entries[i]], alone);
            // decoded, every entry is a PNG picture
            assertEquals((byte) 0x89, alone[0]);
            assertEquals('P', alone[1]);
            assertEquals('N', alone[2]);
            assertEquals('G', alone[3]);
        }
    }
}
