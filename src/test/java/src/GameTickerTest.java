/*
 * Calls GameTicker.tick and GameTicker.update directly while the app sits in the menu. The checks
 * cover the frame counter wrapping at 60, the history count stopping at 59, and update rewinding
 * one recorded snapshot per call at a cost of up to five points. The game is launched once per
 * class, so each test resets the static counters it relies on.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Runs in the menu, where the game thread leaves GameScene and GameTicker alone. */
public class GameTickerTest {
    /**
     * Launched once for all tests, which share GameTicker and GameScene statics.
     */
    @BeforeClass
    public static void launch() {
        GameHarness.launchBehindLicenceCheck();
    }

    /**
     * Sets the paddle, then ticks so the snapshot records that x.
     */
    private static void recordPaddleAt(int x) {
        Paddle.x = x;
        GameTicker.tick();
    }

    @Test
    public void theFrameWrapsAt60AndTheHistoryHoldsAtMost59Steps() {
        // From frame 0, 59 ticks reach frame 59 and count 59; the 60th tick wraps the frame to 0
        // while the count stays at 59.
        GameTicker.frame = 0;
        GameTicker.tickCount = 0;
        for (int i = 0; i < 59; i++) {
            GameTicker.tick();
        }
        assertEquals(59, GameTicker.frame);
        assertEquals(59, GameTicker.tickCount);
        GameTicker.tick();
        assertEquals(0, GameTicker.frame);
        assertEquals(59, GameTicker.tickCount);
    }

    @Test
    public void eachRewindStepRestoresTheLastSnapshotForFivePointsUntilTheScoreRunsOut() {
        // Starting at frame 58, the three ticks record x 10, 20 and 30 at frames 59, 0 and 1.
        GameTicker.frame = 58;
        GameTicker.tickCount = 0;
        recordPaddleAt(10);
        recordPaddleAt(20);
        recordPaddleAt(30);
        GameScene.score = 7;
        Paddle.x = 99;

        // The first step restores 30 and takes 5 from 7, leaving 2. The second restores 20 and
        // takes only the 2 left, moving from frame 0 back to 59; tickCount goes 3 to 2 to 1.
        GameTicker.update();
        assertEquals(30, Paddle.x);
        assertEquals(2, GameScene.score);
        GameTicker.update();
        assertEquals(20, Paddle.x);
        assertEquals("a step costs at most what is left", 0, GameScene.score);
        assertEquals("stepped back across the wrap", 59, GameTicker.frame);
        assertEquals(1, GameTicker.tickCount);

        // With the score at 0 nothing is restored, yet rewindUsed is still set.
        GameTicker.update();
        assertEquals("no step with score 0", 20, Paddle.x);
        assertEquals(59, GameTicker.frame);
        assertEquals(1, GameTicker.tickCount);
        assertTrue("a refused rewind still counts as used", GameScene.rewindUsed);
    }

    @Test
    public void thereIsNoRewindWithoutHistory() {
        // A tickCount of 0 means no history, so neither score nor paddle change.
        GameTicker.tickCount = 0;
        GameScene.score = 100;
        Paddle.x = 40;
        GameTicker.update();
        assertEquals(100, GameScene.score);
        assertEquals(40, Paddle.x);
    }
}
