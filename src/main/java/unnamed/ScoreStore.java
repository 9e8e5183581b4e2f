/*
 * Keeps a five-row high-score table in a single record of the record store named by
 * Strings.getLabel(0). loadScores reads the table, addScore places a score in a freshly loaded
 * copy without storing it, and saveScores writes a table back, so adding a score needs a save
 * afterwards.
 */
package unnamed;

import Container.GameMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/* The five best scores, highest first, kept in the phone's record store */
public final class ScoreStore {

    public ScoreStore(GameMIDlet midlet, Object owner) {
    }

    public final ScoreEntry[] loadScores() {
        int i;
        // Zero-point placeholder rows mean an empty or unreadable store still gives five entries.
        ScoreEntry table[] = new ScoreEntry[5];
        for (i = 0; i < table.length; i++) {
            table[i] = new ScoreEntry("-----", 0);
        }
        try {
            RecordStore store = RecordStore.openRecordStore(Strings.getLabel(0), true);
            if (store.getNumRecords() > 0) {
                DataInputStream input = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (i = 0; i < table.length; i++) {
                    table[i] = new ScoreEntry(input.readUTF(), input.readInt());
                }
            }
            store.closeRecordStore();
        } catch (Exception ex1) {
            System.out.println(""+ex1);
        }
        return table;
    }

    public final ScoreEntry[] addScore(int points, String name) {
        int i;
        ScoreEntry table[] = loadScores();
        /* Find the place: below every entry that has as many points or more */
        int place = table.length;
        while (place > 0 && points > table[place - 1].points) {
            place--;
        }
        // If place is still equal to the length, the score beat no row and the table comes back
        // unchanged.
        if (place < table.length) {
            for (i = table.length - 1; i > place; i--) {
                table[i] = table[i - 1];
            }
            table[place] = new ScoreEntry(name, points);
        }
        return table;
    }

    public final void saveScores(ScoreEntry[] table) {
        int i;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);
            for (i = 0; i < table.length; i++) {
                output.writeUTF(table[i].name);
                output.writeInt(table[i].points);
            }
            byte data[] = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(Strings.getLabel(0), true);
            try {
                // In a new store the first addRecord gets ID 1, the record loadScores reads, and
                // later saves overwrite that record.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception ex2) {
            System.out.println(""+ex2);
        }
    }
}
