/*
 * Plays career level 0 with a Grow Pad bonus planted in two bricks. The first catch must widen the
 * paddle, show the bonus description and save the bonus as seen in record store "4". The second
 * catch must widen the paddle again with no description. The test steers the ball and paddle by
 * writing their static and public fields between key presses.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class BonusTest {
    /**
     * Bonus index used three ways: as a brick's extra value, as an index into Bonus.bonusSeen and
     * as a byte offset in the saved record.
     */
    private static final int GROW_PAD = 4;

    private static BrickPiece brick(int index) {
        return (BrickPiece) GameScene.cells.elementAt(index);
    }

    /**
     * A broken brick stops rendering, so rendering being off is the sign that it broke.
     */
    private static void waitUntilBroken(final BrickPiece brick) {
        GameHarness.waitFor("brick broken", 5000, new GameHarness.Condition() {
            public boolean holds() {
                return !brick.isRenderingEnabled();
            }
        });
    }

    /** Steers the paddle with 4/6 under the given x, where the bonus falls. */
    private static void movePaddleUnder(int x) {
        // Accepts any target within 15 of x; key 6 raises targetX and key 4 lowers it.
        while (Paddle.targetX < x - 15) {
            GameHarness.press(Canvas.KEY_NUM6);
        }
        while (Paddle.targetX > x + 15) {
            GameHarness.press(Canvas.KEY_NUM4);
        }
    }

    private static void waitForPaddleWidth(final int width) {
        GameHarness.waitFor("paddle width " + width, 5000, new GameHarness.Condition() {
            public boolean holds() {
                return Paddle.width == width;
            }
        });
        // Two more frames after the width matches, before the caller makes its checks.
        GameHarness.waitFrames(2);
    }

    /**
     * Reads record 1 of the named store; finally closes the store even when getRecord throws.
     */
    private static byte[] savedRecord(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, false);
        try {
            return store.getRecord(1);
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void aCaughtBonusWorksAndItsDescriptionShowsOnlyTheFirstTime() throws Exception {
        GameHarness.revealLevelZero();
        // The launched ball first hits the middle brick, which now holds a Grow Pad bonus.
        BrickPiece first = brick(1);
        // The brick at index 1 has x 0, the middle brick that the launched ball meets first.
        assertEquals(0, first.position[0]);
        first.extra = GROW_PAD;
        GameHarness.fire();
        final BallSprite ball = (BallSprite) GameScene.balls.elementAt(0);
        waitUntilBroken(first);
        // The paddle grows to 61 on the first catch and 73 on the second, 12 each time.
        waitForPaddleWidth(61);
        assertNotNull("description shown", BrixCanvas.messages);
        assertTrue(BrixCanvas.messages[0], BrixCanvas.messages[0].startsWith("Good for you. GROW PAD"));
        assertTrue(Bonus.bonusSeen[GROW_PAD]);
        // Byte GROW_PAD of the saved record is 1 once the bonus has been seen.
        assertEquals("record 4 keeps it seen", 1, savedRecord("4")[GROW_PAD]);

        // A fire press only closes the description once messageTimer is zero.
        GameHarness.waitFor("description closable", 3000, new GameHarness.Condition() {
            public boolean holds() {
                return BrixCanvas.messageTimer == 0;
            }
        });
        GameHarness.fire();
        assertNull(BrixCanvas.messages);

        // A second Grow Pad, from the right brick: the ball is sent straight up under it.
        BrickPiece next = brick(2);
        assertTrue(next.isRenderingEnabled());
        next.extra = GROW_PAD;
        // A stateTimer of 0 means the ball has not been lost.
        assertEquals("ball still in play", 0, ball.stateTimer);
        // Zero x speed and speedLevel in y, starting 30 below the brick in y, send the ball
        // straight at the brick.
        ball.velocity[0] = 0;
        ball.velocity[1] = BallSprite.speedLevel;
        ball.position[0] = next.position[0];
        ball.position[1] = next.position[1] - 30;
        waitUntilBroken(next);
        // The bonus falls from the brick's x, so the paddle must be there to catch it.
        movePaddleUnder(next.position[0]);
        waitForPaddleWidth(73);
        assertNull("no description the second time", BrixCanvas.messages);
    }
}
