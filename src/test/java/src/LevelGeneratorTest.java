/*
 * Samples many generated brick layouts and checks each ten-value brick row against the field's
 * rules: known types, allowed sizes, bounds, support from the floor or another brick, and bonus
 * and motion ranges. The result depends on the shared statics GameScene.gameMode and
 * GameScene.levelIndex. Each test therefore sets these before generating, and the last two tests
 * set them back at the end for the tests that follow.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Runs in the menu, where the game thread leaves GameScene's level and mode alone. */
public class LevelGeneratorTest {
    /**
     * Number of layouts drawn per test; cases checked as "at least once", such as a grey brick,
     * must turn up within this many draws.
     */
    private static final int SAMPLES = 300;

    @BeforeClass
    public static void launch() {
        GameHarness.launchBehindLicenceCheck();
    }

    private static boolean isSize(int value) {
        return value == 10 || value == 20 || value == 30 || value == 40 || value == 60;
    }

    /**
     * True when two footprints overlap in x and y, that is, the centre distance is under half the
     * summed sizes. Bricks at x 0 and 20, both 20 wide, give 20 < 20, so bricks that only touch at
     * an edge do not count.
     */
    private static boolean overlapsInPlan(int[] a, int[] b) {
        return Math.abs(a[1] - b[1]) < (a[4] + b[4]) / 2 && Math.abs(a[2] - b[2]) < (a[5] + b[5]) / 2;
    }

    /**
     * A brick whose base height is 0 stands on the floor. Otherwise another brick must overlap it
     * in plan and have its top (base plus height) exactly at this brick's base, e.g. base 0 plus
     * height 20 under a brick based at 20.
     */
    private static boolean restsOnFloorOrBrick(int[][] layout, int[] brick) {
        if (brick[3] == 0) {
            return true;
        }
        for (int i = 0; i < layout.length; i++) {
            if (layout[i] != brick && overlapsInPlan(layout[i], brick) && layout[i][3] + layout[i][6] == brick[3]) {
                return true;
            }
        }
        return false;
    }

    /** Shape layouts put cells on the 20-unit grid centres; placed layouts start at x = 20k. */
    private static boolean isShapeLayout(int[][] layout) {
        // x = 10 gives 10 % 20 = 10, a shape layout; x = 40 gives 0, a placed one.
        return layout[0][1] % 20 != 0;
    }

    @Test
    public void everyBrickIsTenValuesOfAKnownTypeInsideTheFieldRestingOnTheFloorOrABrick() {
        GameScene.gameMode = 1;
        for (int n = 0; n < SAMPLES; n++) {
            // Alternates the flag so both kinds of layout are checked.
            int[][] layout = LevelGenerator.generate(n % 2 == 0);
            assertTrue(layout.length > 0);
            for (int i = 0; i < layout.length; i++) {
                int[] b = layout[i];
                assertEquals(10, b.length);
                assertTrue("type " + b[0], b[0] >= 0 && b[0] <= 7 || b[0] == 20 || b[0] == 30);
                // Height (index 6) may not be 60, though 60 is allowed for width and depth.
                assertTrue("size", isSize(b[4]) && isSize(b[5]) && isSize(b[6]) && b[6] != 60);
                // Indexes 1 and 2 are the centre and 4 and 5 the width and depth, so a brick at x
                // 90 that is 20 wide ends exactly at the wall, 100.
                assertTrue("inside x", b[1] - b[4] / 2 >= -100 && b[1] + b[4] / 2 <= 100);
                assertTrue("inside y", b[2] - b[5] / 2 >= 60 && b[2] + b[5] / 2 <= 240);
                assertTrue("resting", restsOnFloorOrBrick(layout, b));
                assertTrue("bonus " + b[7], b[7] >= 0 && b[7] <= 31);
                assertTrue("motion", Math.abs(b[8]) <= 2 && Math.abs(b[9]) <= 2);
            }
        }
    }

    @Test
    public void tetrisModeGetsNoSpawnersAndGreyBricksInsteadOfBlackOnes() {
        GameScene.gameMode = 4;
        boolean grey = false;
        for (int n = 0; n < SAMPLES; n++) {
            int[][] layout = LevelGenerator.generate(false);
            for (int i = 0; i < layout.length; i++) {
                assertTrue("type " + layout[i][0], layout[i][0] != 20 && layout[i][0] != 7);
                // It is enough for a grey brick to appear once across all samples; this is checked
                // after the loop.
                grey |= layout[i][0] == 30;
            }
        }
        assertTrue(grey);
        GameScene.gameMode = 1;
    }

    @Test
    public void addedRowsHaveFourBricksFromLevel30() {
        GameScene.gameMode = 1;
        boolean moreBefore30 = false;
        for (int n = 0; n < SAMPLES; n++) {
            GameScene.levelIndex = 29;
            int[][] layout = LevelGenerator.generate(true);
            // Shape layouts are exempt from the four-brick rule. At level 29, at least one placed
            // layout with more than four bricks must turn up.
            moreBefore30 |= !isShapeLayout(layout) && layout.length > 4;
            GameScene.levelIndex = 30;
            layout = LevelGenerator.generate(true);
            assertTrue("4 bricks from level 30", isShapeLayout(layout) || layout.length == 4);
        }
        assertTrue(moreBefore30);
        // Restores level 0 for the tests that follow.
        GameScene.levelIndex = 0;
    }
}
