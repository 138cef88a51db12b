/*
 * Checks the paid powers in level 0: key 3 splits the ball for 50 points and key 1 stops time for
 * 100, and each is refused when the score is below its price. Stopped time freezes the balls and
 * the score while key 6 still moves the paddle.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PowerButtonsTest {
    /** Presses a key and returns the points it cost (the score drains by 1 every 5 frames). */
    private static int pointsTakenBy(int keyCode) {
        // The score is read straight after keyPressed, so the result is the price charged by the
        // press plus at most one point of drain.
        int before = GameScene.score;
        BriX4D.screen.keyPressed(keyCode);
        int after = GameScene.score;
        BriX4D.screen.keyReleased(keyCode);
        // Two frames let the game act on the release before the next press.
        GameHarness.waitFrames(2);
        return before - after;
    }

    @Test
    public void splitCostsFiftyAndStopTimeCostsAHundredNeitherBelowItsCost() {
        BallSprite ball = GameHarness.launchBallInLevelZero();

        GameScene.score = 45;
        assertTrue("nothing paid for a refused split", pointsTakenBy(Canvas.KEY_NUM3) <= 1);
        assertEquals("no split below 50", 1, GameScene.balls.size());
        assertTrue("nothing paid for a refused stop", pointsTakenBy(Canvas.KEY_NUM1) <= 1);
        assertEquals("no stop below 100", 0, GameScene.flags[23]);

        // 160 covers both: the 50 for the split leaves about 110 for the 100-point stop.
        GameScene.score = 160;
        int cost = pointsTakenBy(Canvas.KEY_NUM3);
        assertTrue("split costs 50, was " + cost, cost == 50 || cost == 51);
        assertEquals(2, GameScene.balls.size());

        cost = pointsTakenBy(Canvas.KEY_NUM1);
        assertTrue("stop time costs 100, was " + cost, cost == 100 || cost == 101);
        float y = ball.position[1];
        int score = GameScene.score;
        GameHarness.hold(Canvas.KEY_NUM6, 4);
        assertEquals("balls stand still", y, ball.position[1], 0f);
        assertEquals("score stands still", score, GameScene.score);
        assertTrue("the paddle still moves", Paddle.x > 0);
    }
}
