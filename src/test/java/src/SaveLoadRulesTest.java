/*
 * Checks the save rules of SaveLoad against record stores "1" to "4": the byte size of each slot's
 * record, the defaults when a store is missing, and partial loading of a record that ends early.
 * The class launches the game once. Each test writes, deletes or edits the stores and the
 * CareerWorld fields, then loads them and checks the result.
 */
package src;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveLoadRulesTest {
    @BeforeClass
    public static void startTheGame() {
        GameHarness.launchBehindLicenceCheck();
    }

    private static byte[] record(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        // The finally block closes the store even when reading record 1 fails.
        try {
            return rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }

    private static void writeRecord(String store, byte[] data) throws Exception {
        try {
            // Deleting any old store first makes the new record the store's first, id 1, which is
            // the record the helpers read.
            RecordStore.deleteRecordStore(store);
        } catch (Exception e) {
            // not there yet
        }
        RecordStore rs = RecordStore.openRecordStore(store, true);
        rs.addRecord(data, 0, data.length);
        rs.closeRecordStore();
    }

    private static int[] onlyNodeZeroOpen() {
        int[] expected = new int[CareerWorld.nodeCount];
        Arrays.fill(expected, -1);
        expected[0] = 0;
        return expected;
    }

    @Test
    public void eachRecordHasItsDocumentedSize() throws Exception {
        for (int slot = 1; slot <= 4; slot++) {
            SaveLoad.saveRecord(slot);
        }
        assertEquals(230, record("1").length);
        assertEquals(5, record("2").length);
        // 16 bytes fit four one-byte flags plus three four-byte ints: 4 + 3 * 4.
        assertEquals(16, record("3").length);
        assertEquals(41, record("4").length);
    }

    @Test
    public void missingStoresLoadTheDefaultsWithNodeZeroOpen() throws Exception {
        // Saving first ensures both stores exist, so the deletes below do not throw.
        SaveLoad.saveRecord(1);
        SaveLoad.saveRecord(3);
        RecordStore.deleteRecordStore("1");
        RecordStore.deleteRecordStore("3");
        // Non-default values that the loads must overwrite.
        Arrays.fill(CareerWorld.unlockState, 500);
        CareerWorld.achieved[0] = true;
        CareerWorld.option133On = true;
        CareerWorld.option137Value = 60;
        CareerWorld.option122Value = 3;
        CareerWorld.option123Value = 5;
        BrixCanvas.updateLayout();
        SaveLoad.loadRecord(1);
        SaveLoad.loadRecord(3);
        assertArrayEquals(onlyNodeZeroOpen(), CareerWorld.unlockState);
        assertArrayEquals(new boolean[14], CareerWorld.achieved);
        assertFalse(CareerWorld.option133On);
        assertEquals(100, CareerWorld.option137Value);
        assertEquals(0, CareerWorld.option122Value);
        assertEquals(2, CareerWorld.option123Value);
    }

    @Test
    public void aShortRecordKeepsWhatItHoldsAndDefaultsTheRest() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Only nodes 0 and 1 are present. Node 0 still loads as 0 (open) although the record holds
        // -1, and the other nodes default to locked.
        out.writeInt(-1);
        out.writeInt(4200);
        writeRecord("1", bytes.toByteArray());
        // Four true flags, then two bytes, too short for the render scale int, so the scale and
        // stage fall back to 100 and 2.
        writeRecord("3", new byte[] {1, 1, 1, 1, 0, 0});
        SaveLoad.loadRecord(1);
        SaveLoad.loadRecord(3);
        int[] expected = onlyNodeZeroOpen();
        expected[1] = 4200;
        assertArrayEquals(expected, CareerWorld.unlockState);
        assertTrue(CareerWorld.option133On && CareerWorld.option134On && CareerWorld.option135On && CareerWorld.option136On);
        assertEquals(100, CareerWorld.option137Value);
        assertEquals(2, CareerWorld.option123Value);
    }
}
