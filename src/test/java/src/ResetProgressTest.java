/*
 * Checks the reset entry of the options menu. It saves fake progress to stores "1" and "3", opens
 * the reset question twice through openResetQuestion, and answers no, then yes. No keeps memory
 * and stores as they were. Yes puts the career back to only node 0 open with no medals and deletes
 * stores "1" and "2" but keeps the options store "3".
 */
package src;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ResetProgressTest {
    private static List<String> stores() {
        String[] names = RecordStore.listRecordStores();
        // listRecordStores returns null when no store exists, so that case becomes an empty list.
        return Arrays.asList(names == null ? new String[0] : names);
    }

    private static void waitForSubMenu(final String subMenuId) {
        GameHarness.waitFor("sub-menu " + subMenuId, 5000, new GameHarness.Condition() {
            public boolean holds() {
                // A null id means waiting for the sub-menu to close.
                return subMenuId == null ? CareerWorld.subMenuId == null : subMenuId.equals(CareerWorld.subMenuId);
            }
        });
    }

    /** Opens the reset page from the options menu, closes it and waits for the question on "no". */
    private static void openResetQuestion() {
        GameHarness.fire();
        GameHarness.waitFor("the reset page", 5000, new GameHarness.Condition() {
            public boolean holds() {
                // Fire is only taken once the page is showing and its timer has run down.
                return "menu132_0".equals(CareerWorld.menuId) && BrixCanvas.messages != null
                    && BrixCanvas.messageTimer <= 0;
            }
        });
        GameHarness.fire();
        waitForSubMenu("menu132");
        assertEquals("menu13", CareerWorld.menuId);
        // The question opens on answer 0, no.
        assertEquals(0, CareerWorld.subIndex);
    }

    @Test
    public void noKeepsTheProgressAndYesDeletesItButKeepsTheOptions() {
        GameHarness.launchBehindLicenceCheck();
        CareerWorld.unlockState[0] = 9000;
        CareerWorld.unlockState[1] = 7000;
        CareerWorld.achieved[3] = true;
        SaveLoad.saveRecord(1);
        SaveLoad.saveRecord(3);
        assertTrue(stores().containsAll(Arrays.asList("1", "2", "3")));
        // Skips the options help page, so fire goes straight to menu13.
        CareerWorld.hintShownMenu13 = true;
        while (CareerWorld.selection != 2) {
            GameHarness.press(Canvas.KEY_NUM4);
        }
        GameHarness.fire();
        GameHarness.waitFor("the options menu", 5000, new GameHarness.Condition() {
            public boolean holds() {
                // Waits until the options menu is built with its eight items and focus mode 1.
                return "menu13".equals(CareerWorld.menuId) && CareerWorld.items.size() == 8
                    && CareerWorld.focusMode == 1;
            }
        });
        while (CareerWorld.selection != 1) {
            GameHarness.press(Canvas.KEY_NUM4);
        }

        openResetQuestion();
        // Fire on no closes the question and changes nothing.
        GameHarness.fire();
        waitForSubMenu(null);
        assertEquals(7000, CareerWorld.unlockState[1]);
        assertTrue(CareerWorld.achieved[3]);
        assertTrue(stores().containsAll(Arrays.asList("1", "2")));

        openResetQuestion();
        // 6 moves the answer to yes.
        GameHarness.press(Canvas.KEY_NUM6);
        assertEquals(1, CareerWorld.subIndex);
        GameHarness.fire();
        waitForSubMenu(null);
        // After the reset every node is locked (-1) except node 0, which is open at 0.
        int[] locked = new int[CareerWorld.nodeCount];
        Arrays.fill(locked, -1);
        locked[0] = 0;
        assertArrayEquals(locked, CareerWorld.unlockState);
        assertArrayEquals(new boolean[14], CareerWorld.achieved);
        assertFalse(stores().contains("1"));
        assertFalse(stores().contains("2"));
        assertTrue("options kept", stores().contains("3"));
    }
}
