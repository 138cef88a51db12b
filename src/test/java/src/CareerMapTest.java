/*
 * Walks the career map from the main menu. On first entry the help page opens and must be closed.
 * A locked child node must refuse to play and show "locked" on the cursor label. Node 0 must start
 * level 0. Menu progress is followed through CareerWorld.menuId and subMenuId, and play through
 * BrixCanvas.screenState.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CareerMapTest {
    /** The text of the label above the selected map node. */
    private static String cursorText() {
        // TextLabel.text is private, so reflection reads it from the cursor label; any reflection
        // failure becomes an unchecked exception.
        try {
            Field text = TextLabel.class.getDeclaredField("text");
            text.setAccessible(true);
            return (String) text.get(CareerWorld.cursorFront);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A null subMenuId waits for no submenu to be open, not for any submenu.
     */
    private static void waitFor(final String menuId, final String subMenuId) {
        GameHarness.waitFor(menuId + "/" + subMenuId, 5000, new GameHarness.Condition() {
            public boolean holds() {
                return menuId.equals(CareerWorld.menuId)
                    && (subMenuId == null ? CareerWorld.subMenuId == null : subMenuId.equals(CareerWorld.subMenuId));
            }
        });
    }

    @Test
    public void theMapShowsItsHelpOnceRefusesALockedNodeAndPlaysNodeZero() {
        GameHarness.launchBehindLicenceCheck();
        // Main-menu item 0 opens the career.
        while (CareerWorld.selection != 0) {
            GameHarness.press(Canvas.KEY_NUM4);
        }
        GameHarness.fire();
        // menu1112 is the help page shown before the map on the first visit.
        waitFor("menu1112", null);
        GameHarness.waitFor("the help page to accept closing", 5000, new GameHarness.Condition() {
            public boolean holds() {
                return BrixCanvas.messages != null && BrixCanvas.messageTimer <= 0;
            }
        });
        GameHarness.fire();
        waitFor("menu11", null);
        assertTrue("help shown only once", CareerWorld.hintShownMenu11);
        // The map holds 54 nodes, and the cursor starts on node 0.
        assertEquals(54, CareerWorld.items.size());
        assertEquals(0, CareerWorld.selection);

        // Key 2 moves up the map to one of nodes 1 to 4; an unlockState of -1 marks that node
        // locked.
        GameHarness.press(Canvas.KEY_NUM2);
        int node = CareerWorld.selection;
        assertTrue("moved to a child of node 0", node >= 1 && node <= 4);
        assertEquals(-1, CareerWorld.unlockState[node]);
        // The first fire opens the node's submenu menu111; the second asks to play.
        GameHarness.fire();
        waitFor("menu11", "menu111");
        GameHarness.fire();
        GameHarness.waitFor("the refusal to show locked", 5000, new GameHarness.Condition() {
            public boolean holds() {
                return CareerWorld.subMenuId == null && "locked".equals(cursorText());
            }
        });
        // screenState stays 1, the menu state, because the locked node did not start.
        assertEquals("play refused", 1, BrixCanvas.screenState);

        // Key 8 goes back down to node 0.
        GameHarness.press(Canvas.KEY_NUM8);
        assertEquals(0, CareerWorld.selection);
        GameHarness.fire();
        waitFor("menu11", "menu111");
        GameHarness.fire();
        // screenState 2 is play.
        GameHarness.waitFor("level 0", 5000, new GameHarness.Condition() {
            public boolean holds() {
                return BrixCanvas.screenState == 2;
            }
        });
        assertEquals(0, GameScene.levelIndex);
    }
}
