/*
 * Plays challenge level 12 to a win by pausing, cutting the board down to one brick in the ball's
 * path, and launching. It then checks that the score, the medal and the unlocking of the following
 * nodes are all recorded, both in CareerWorld and in record store "1". The career is prepared by
 * writing CareerWorld.unlockState directly: -1 means locked, 0 means open but unscored and a
 * positive value is a best score.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class FinishLevelTest {
    /**
     * Career node played here and the index of the medal it awards.
     */
    private static final int LEVEL = 12;
    private static final int MEDAL_OF_LEVEL = 2;

    private static void waitForScreen(String what, final int screenState) {
        GameHarness.waitFor(what, 10000, new GameHarness.Condition() {
            public boolean holds() {
                return BrixCanvas.screenState == screenState;
            }
        });
    }

    /** A career up to node 12: its parent 8 scored, node 11 (another parent of 15) open but unscored. */
    private static void careerUpToLevel12() {
        // Nodes 0 to 10 are scored at 8000 and every other node is locked. Nodes 11 to 14 are then
        // reopened unscored, so node 12's parent 8 is scored while node 11 is not.
        for (int node = 0; node < CareerWorld.nodeCount; node++) {
            CareerWorld.unlockState[node] = node < 11 ? 8000 : -1;
        }
        CareerWorld.unlockState[11] = 0;
        CareerWorld.unlockState[LEVEL] = 0;
        CareerWorld.unlockState[13] = 0;
        CareerWorld.unlockState[14] = 0;
    }

    /** Waits until the game thread has ticked the pause menu a few times, so play is surely frozen. */
    private static void waitForPause() {
        GameHarness.waitFor("the pause menu", 5000, new GameHarness.Condition() {
            public boolean holds() {
                // PauseMenu.zoomShift is private and static, so reflection reads it with a null
                // instance; screenState 3 is the pause menu.
                try {
                    Field zoom = PauseMenu.class.getDeclaredField("zoomShift");
                    zoom.setAccessible(true);
                    return BrixCanvas.screenState == 3 && zoom.getInt(null) >= 3;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /** Leaves only the middle brick, moved into the path of the next launched ball. */
    private static void leaveOneBrickInTheBallsPath() {
        // The cells are copied into an array first, because removeCell changes the Vector during
        // the loop.
        BrickPiece[] bricks = new BrickPiece[GameScene.cells.size()];
        GameScene.cells.copyInto(bricks);
        for (int i = 0; i < bricks.length; i++) {
            // Only the brick with x 0 is kept; it moves to 14 past the paddle's x, and
            // setTranslation moves its drawn position to match.
            if (bricks[i].position[0] == 0) {
                bricks[i].position[0] = Paddle.x + 14;
                bricks[i].setTranslation(bricks[i].position[0], bricks[i].position[1], bricks[i].position[2]);
            } else {
                GameScene.removeCell(bricks[i]);
            }
        }
        // Score is set to 100 so the win has a positive score to record.
        GameScene.score = 100;
    }

    @Test
    public void winningAChallengeLevelRecordsScoreMedalAndUnlocksAndSavesThem() throws Exception {
        GameHarness.launchBehindLicenceCheck();
        careerUpToLevel12();
        // Help pages are marked as seen so no message interrupts the key sequence.
        CareerWorld.hintShownMenu11 = true;
        CareerWorld.fifthHintShown = true;
        while (CareerWorld.selection != 0) {
            GameHarness.press(Canvas.KEY_NUM4);
        }
        GameHarness.fire();
        GameHarness.waitFor("the map", 5000, new GameHarness.Condition() {
            public boolean holds() {
                // The map is ready once its item count equals the node count.
                return CareerWorld.items.size() == CareerWorld.nodeCount;
            }
        });
        // Selects node 12 directly instead of walking the map with keys.
        CareerWorld.selection = LEVEL;
        GameHarness.fire();
        GameHarness.waitFor("the node menu", 5000, new GameHarness.Condition() {
            public boolean holds() {
                return CareerWorld.subMenuId != null;
            }
        });
        GameHarness.fire();
        GameHarness.waitFor("the bricks to be revealed", 10000, new GameHarness.Condition() {
            public boolean holds() {
                return BrixCanvas.screenState == 2 && GameScene.state == 1;
            }
        });
        assertEquals(LEVEL, GameScene.levelIndex);

        // The board is only edited once the pause has frozen play.
        GameHarness.press(Canvas.KEY_NUM9);
        waitForPause();
        leaveOneBrickInTheBallsPath();
        // The first fire resumes play in state 2; the second launches the ball.
        GameHarness.fire();
        assertEquals("resumed", 2, BrixCanvas.screenState);
        GameHarness.fire();
        waitForScreen("the win and the way back to the map", 1);

        assertEquals("menu11", CareerWorld.menuId);
        assertEquals(LEVEL, CareerWorld.selection);
        int best = CareerWorld.unlockState[LEVEL];
        assertTrue("a score was recorded: " + best, best > 0);
        assertTrue("medal: no paddle hit", CareerWorld.achieved[MEDAL_OF_LEVEL]);
        // Node 16 opens because 12 is its only parent; node 15 stays locked until node 11 is
        // scored.
        assertEquals("16 follows only 12", 0, CareerWorld.unlockState[16]);
        assertEquals("15 waits for a score on 11", -1, CareerWorld.unlockState[15]);

        RecordStore store = RecordStore.openRecordStore("1", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        // The record holds nodeCount ints followed by one boolean per medal; with the map's 54
        // nodes, 216 bytes of ints leave 14 medal bytes, 230 in all.
        assertEquals(230, record.length);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
        int[] saved = new int[CareerWorld.nodeCount];
        for (int node = 0; node < saved.length; node++) {
            saved[node] = in.readInt();
        }
        assertEquals(best, saved[LEVEL]);
        assertEquals(0, saved[16]);
        assertEquals(-1, saved[15]);
        // Skipping MEDAL_OF_LEVEL bytes lands on the flag of medal 2.
        in.skipBytes(MEDAL_OF_LEVEL);
        assertTrue(in.readBoolean());
    }
}
