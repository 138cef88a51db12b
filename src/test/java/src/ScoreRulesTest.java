/*
 * Checks how GameScene scores a level. A five-row layout for level 0 is installed once for the
 * class. Each case then restarts that level, sets or earns a score, and calls checkClear. It reads
 * the private result field by reflection.
 */
package src;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/** Runs in the menu, where the game thread leaves GameScene alone; level 0 gets a test layout. */
public class ScoreRulesTest {
    @BeforeClass
    public static void launch() {
        GameHarness.launchBehindLicenceCheck();
        CareerWorld.fifthHintShown = true;
        // Replaces level 0 so that maxScore comes from known rows. As the sums in the max-score
        // test show, the first value of a row is its brick type and the eighth its extra.
        DifficultyTable.levelTables[0] = new int[][] {
            {30, -60, 110, 0, 20, 20, 20, 0, 0, 0},
            {7, -20, 110, 0, 20, 20, 20, 0, 0, 0},
            {3, 20, 110, 0, 20, 20, 20, 5, 0, 0},
            {6, 60, 110, 0, 20, 20, 20, 10, 0, 0},
            {25, 0, 150, 0, 20, 20, 20, 1, 0, 0},
        };
    }

    private static void startLevel0() {
        // The reset comes first because the falling-bonus case expects a score of exactly 500,
        // although the case before it set 255.
        GameScene.resetState();
        GameScene.startLevel(0, true, 0, true);
    }

    /** The level result in 1/100 % that endLevel works out (shown as the banner, stored as best). */
    private static int percentScore() throws Exception {
        // getDeclaredField and setAccessible reach a field that is not public; getInt(null) reads
        // it as a static.
        Field field = GameScene.class.getDeclaredField("percentScore");
        field.setAccessible(true);
        return field.getInt(null);
    }

    @Test
    public void maxScoreCountsBricksByTypeAndExtrasByTheirBonusSign() {
        startLevel0();
        // grey 30: 5, black 7: 0, colours: 50 each, spawner 25: 100;
        // extras 5 (negative): 500, 10 (neutral): 250, 1 (positive): 100
        assertEquals(5 + 0 + 50 + 50 + 100 + 500 + 250 + 100, GameScene.maxScore);
    }

    @Test
    public void thePercentIsTheScoreAgainstMaxScoreOver102WithFallingBonusesPaidAndAtLeastOneHundredth() throws Exception {
        startLevel0();
        // Overrides the 1055 that the layout gives. Both percent expectations fit score × 10200 /
        // maxScore, for example 255 × 10200 / 1020 = 2550.
        GameScene.maxScore = 1020;
        GameScene.score = 255;
        GameScene.checkClear();
        assertEquals(4, GameScene.state);
        assertEquals("25.5 %", 2550, percentScore());

        startLevel0();
        GameScene.maxScore = 1020;
        GameScene.spawnBonus(new int[] {0, 200, 0}, 5);
        GameScene.checkClear();
        assertEquals("a falling negative bonus pays 500", 500, GameScene.score);
        assertEquals(5000, percentScore());

        startLevel0();
        GameScene.checkClear();
        // After the reset the score is 0, so this hundredth comes from the lower bound.
        assertEquals("no score still gives 0.01 %", 1, percentScore());
    }
}
