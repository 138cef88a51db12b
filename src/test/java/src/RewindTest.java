/*
 * Checks rewind on key 7 in level 0. GameTicker.tickCount serves as the history position: while 7
 * is held it counts down one for each frame taken back, and each such frame costs 5 points. With a
 * score of 0, the hold only freezes play.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class RewindTest {
    /**
     * Returns the first brick no longer drawn, or null while all are still shown.
     */
    private static BrickPiece hiddenBrick() {
        for (int i = 0; i < GameScene.cells.size(); i++) {
            BrickPiece brick = (BrickPiece) GameScene.cells.elementAt(i);
            if (!brick.isRenderingEnabled()) {
                return brick;
            }
        }
        return null;
    }

    @Test
    public void holdingSevenTakesBallsAndBricksBackAFrameAtATimeForFivePointsEach() {
        final BallSprite ball = GameHarness.launchBallInLevelZero();

        // With no points to pay, holding 7 only stops play: nothing is taken back.
        GameHarness.waitFrames(8);
        BriX4D.screen.keyPressed(Canvas.KEY_NUM7);
        GameHarness.waitFrames(1);
        float y = ball.position[1];
        int history = GameTicker.tickCount;
        // Ten held frames with no points to pay: both the ball height and the tick count stay put.
        GameHarness.waitFrames(10);
        assertEquals(y, ball.position[1], 0f);
        assertEquals(history, GameTicker.tickCount);
        assertEquals(0, GameScene.score);
        BriX4D.screen.keyReleased(Canvas.KEY_NUM7);

        GameScene.score = 500;
        GameHarness.waitFor("a brick broken", 5000, new GameHarness.Condition() {
            public boolean holds() {
                return hiddenBrick() != null;
            }
        });
        final BrickPiece brick = hiddenBrick();
        // velocity[1] below 0 means the ball is coming back down after the hit.
        assertTrue("ball bounced down", ball.velocity[1] < 0);
        int score = GameScene.score;
        history = GameTicker.tickCount;
        BriX4D.screen.keyPressed(Canvas.KEY_NUM7);
        GameHarness.waitFor("brick and ball back from before the hit", 3000, new GameHarness.Condition() {
            public boolean holds() {
                return brick.isRenderingEnabled() && brick.fallTimer == 0 && ball.velocity[1] > 0;
            }
        });
        // tickCount went down while rewinding, so the drop is the number of frames taken back. For
        // example, 12 frames should cost 60 points, with 1 either way allowed.
        int steps = history - GameTicker.tickCount;
        int paid = score - GameScene.score;
        BriX4D.screen.keyReleased(Canvas.KEY_NUM7);

        // The ball is back below the brick, as before the hit.
        assertTrue(ball.position[1] < brick.position[1] - brick.size[1]);
        assertTrue(steps > 0);
        assertEquals("5 points a frame", 5.0 * steps, paid, 1.0);
    }
}
