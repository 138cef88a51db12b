/*
 * Plays through the mode and stage options of menu12 and then the level they start. Keys 4 and 6
 * move a selection or change a value, fire confirms, and 9 backs out; a confirmed change is
 * written to store "3", which savedOptions reads back. The final wait polls collapseBricks, which
 * acts only on level 20 while it is in play, so the board empties quickly and the win moves on to
 * level 21.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class OpenModeTest {
    /** Reads the option record (store "3"): four flags, then render scale, mode and stage. */
    private static int[] savedOptions() throws Exception {
        RecordStore store = RecordStore.openRecordStore("3", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        for (int i = 0; i < 4; i++) {
            in.readBoolean();
        }
        // The caller reads index 1 for the mode and index 2 for the stage.
        return new int[] {in.readInt(), in.readInt(), in.readInt()};
    }

    /** Collapses every brick that still counts for the win, while the level is in play. */
    private static void collapseBricks() {
        // Called on every check of the wait, so outside level 20 or the play states 1 and 2 it
        // returns at once.
        if (GameScene.levelIndex != 20 || (GameScene.state != 1 && GameScene.state != 2)) {
            return;
        }
        // Loops over an array snapshot of the cells rather than the live Vector while bricks start
        // landing.
        Object[] bricks = GameScene.cells.toArray();
        for (int i = 0; i < bricks.length; i++) {
            BrickPiece brick = (BrickPiece) bricks[i];
            // Skips bricks already falling (fallTimer not 0) and types 7 and 30, which do not
            // count for the win.
            if (brick.fallTimer == 0 && brick.type != 7 && brick.type != 30 && brick.isRenderingEnabled()) {
                brick.beginLanding();
            }
        }
    }

    @Test
    public void modeAndStageChosenInTheMenuStartTheLevelAndAWinGoesOnToTheNextStage() throws Exception {
        GameHarness.launchBehindLicenceCheck();
        // Two presses of 4 step back to item 1, menu12.
        GameHarness.press(Canvas.KEY_NUM4);
        GameHarness.press(Canvas.KEY_NUM4);
        GameHarness.fire();
        assertSame("first entry shows the help page", "menu124", CareerWorld.menuId);
        assertNotNull(BrixCanvas.messages);
        GameHarness.closeMessage();
        assertSame("menu12", CareerWorld.menuId);
        // Closing the help page leaves the selection on the stage entry, item 2.
        assertEquals(2, CareerWorld.selection);

        // Back cancels the stage sub-menu: the value stays and nothing is saved.
        GameHarness.fire();
        assertSame("menu123", CareerWorld.subMenuId);
        // 6 changes the stage, but 9 leaves the sub-menu without confirming it.
        GameHarness.press(Canvas.KEY_NUM6);
        GameHarness.press(Canvas.KEY_NUM9);
        assertNull(CareerWorld.subMenuId);
        assertEquals(2, CareerWorld.option123Value);
        assertFalse("nothing saved", GameHarness.storeExists("3"));

        // In the mode sub-menu, 6 and fire set mode 1; then 6 moves to the stage entry, fire opens
        // it, 4 lowers the stage from 2 to 1, and fire confirms.
        GameHarness.press(Canvas.KEY_NUM4);
        GameHarness.fire();
        assertSame("menu122", CareerWorld.subMenuId);
        GameHarness.press(Canvas.KEY_NUM6);
        GameHarness.fire();
        GameHarness.press(Canvas.KEY_NUM6);
        GameHarness.fire();
        GameHarness.press(Canvas.KEY_NUM4);
        GameHarness.fire();
        assertEquals(1, CareerWorld.option122Value);
        assertEquals(1, CareerWorld.option123Value);
        int[] saved = savedOptions();
        assertEquals("saved mode", 1, saved[1]);
        assertEquals("saved stage", 1, saved[2]);

        // Back to item 0, which starts play with the chosen mode and stage.
        GameHarness.press(Canvas.KEY_NUM4);
        GameHarness.press(Canvas.KEY_NUM4);
        GameHarness.fire();
        assertEquals(2, BrixCanvas.screenState);
        // Stage 1 maps to level index 20, and the next stage to 21.
        assertEquals("stage 1 starts at level 20", 20, GameScene.levelIndex);
        assertFalse(GameScene.classicMode);
        assertEquals("Classic mode", 1, GameScene.gameMode);
        GameHarness.closeMessage();

        // The 30 s limit covers the reveal, the collapse and the switch to the next stage;
        // collapseBricks runs on every check.
        GameHarness.waitFor("the win and the next stage", 30000, new GameHarness.Condition() {
            public boolean holds() {
                collapseBricks();
                return GameScene.levelIndex == 21;
            }
        });
        assertEquals(2, BrixCanvas.screenState);
        assertFalse(GameScene.classicMode);
        assertEquals(1, GameScene.gameMode);
        assertEquals("score reset for the next stage", 0, GameScene.score);
    }
}
