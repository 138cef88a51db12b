/*
 * Starts a career level from the map and drives its pause menu. Key 9 opens the pause screen
 * (screen state 3) only when no message is open. In that menu a key first selects an item and a
 * second press of the same key activates it: 1 resumes, 3 shows help, 7 restarts and 9 exits to
 * the map. Exiting leaves the node's unlock value at 0 and no career store is written.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseMenuTest {
    @Test
    public void pauseResumesShowsHelpRestartsTheLevelAndExitsToTheMapWithoutRecording() {
        GameHarness.launchBehindLicenceCheck();
        // Map page already seen; nodes 2 and 3 open (which child 2 picks depends on the camera yaw).
        CareerWorld.hintShownMenu11 = true;
        CareerWorld.unlockState[2] = 0;
        CareerWorld.unlockState[3] = 0;
        // Three presses of 4 reach item 0, the career map.
        GameHarness.press(Canvas.KEY_NUM4);
        GameHarness.press(Canvas.KEY_NUM4);
        GameHarness.press(Canvas.KEY_NUM4);
        GameHarness.fire();
        assertSame("menu11", CareerWorld.menuId);
        GameHarness.press(Canvas.KEY_NUM2);
        final int level = CareerWorld.selection;
        assertTrue(level == 2 || level == 3);
        // The first fire opens the node's sub-menu, and the second starts the level with the mode
        // help shown.
        GameHarness.fire();
        GameHarness.fire();
        assertEquals(2, BrixCanvas.screenState);
        assertNotNull("mode help", BrixCanvas.messages);

        GameHarness.press(Canvas.KEY_NUM9);
        assertEquals("no pause while a message is open", 2, BrixCanvas.screenState);
        GameHarness.closeMessage();

        // Resume: a first press only selects an item, pressing it again activates it.
        GameHarness.press(Canvas.KEY_NUM9);
        assertEquals(3, BrixCanvas.screenState);
        // 3 only selects help, and the first 1 only moves the selection to resume, so the screen
        // stays paused until 1 comes a second time.
        GameHarness.press(Canvas.KEY_NUM3);
        GameHarness.press(Canvas.KEY_NUM1);
        assertEquals(3, BrixCanvas.screenState);
        GameHarness.press(Canvas.KEY_NUM1);
        assertEquals(2, BrixCanvas.screenState);

        GameHarness.press(Canvas.KEY_NUM9);
        GameHarness.press(Canvas.KEY_NUM3);
        GameHarness.press(Canvas.KEY_NUM3);
        assertEquals(2, BrixCanvas.screenState);
        assertNotNull("help page", BrixCanvas.messages);
        assertTrue(BrixCanvas.messages[0].startsWith("4 and 6 move the pad"));
        GameHarness.closeMessage();

        // A non-zero score shows that the restart clears it.
        GameScene.score = 300;
        GameHarness.press(Canvas.KEY_NUM9);
        GameHarness.press(Canvas.KEY_NUM7);
        GameHarness.press(Canvas.KEY_NUM7);
        // reloadRequested falls back to false once the restart has run, so the checks wait for
        // that.
        GameHarness.waitFor("the restart", 5000, new GameHarness.Condition() {
            public boolean holds() {
                return !BrixCanvas.reloadRequested;
            }
        });
        assertEquals(2, BrixCanvas.screenState);
        assertEquals("same level", level, GameScene.levelIndex);
        assertTrue(GameScene.classicMode);
        assertEquals(0, GameScene.score);

        // Opens pause, selects exit, then activates it.
        GameHarness.press(Canvas.KEY_NUM9);
        GameHarness.press(Canvas.KEY_NUM9);
        GameHarness.press(Canvas.KEY_NUM9);
        assertEquals(1, BrixCanvas.screenState);
        assertSame("menu11", CareerWorld.menuId);
        // The map selection returns to the node that was played.
        assertEquals(level, CareerWorld.selection);
        assertEquals("nothing recorded", 0, CareerWorld.unlockState[level]);
        assertFalse("no career record written", GameHarness.storeExists("1"));
    }
}
