/*
 * Loads every career level straight into GameScene while the app is in the menu. Each level must
 * hold at least one brick to clear. For each spawner brick, row drops are run twice and both must
 * start at the same height. The levels with spawners are collected and compared with the expected
 * list.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Runs in the menu, where the game thread leaves GameScene alone. */
public class LevelDataTest {
    @Test
    public void everyCareerLevelStartsWithBricksAndItsSpawnersDropTheirRowsFromTheSameHeightEachTime() {
        GameHarness.launchBehindLicenceCheck();
        CareerWorld.fifthHintShown = true;
        CareerWorld.sixthHintShown = true;
        CareerWorld.seventhHintShown = true;
        CareerWorld.eighthHintShown = true;
        CareerWorld.ninthHintShown = true;
        String dropping = "";
        for (int level = 0; level < CareerWorld.nodeCount; level++) {
            // Resets the scene before each level is loaded.
            GameScene.resetState();
            GameScene.startLevel(level, true, 0, true);
            int bricks = GameScene.cells.size();
            int counted = 0;
            for (int i = 0; i < bricks; i++) {
                BrickPiece brick = (BrickPiece) GameScene.cells.elementAt(i);
                // Types 7 and 30 do not count as bricks to clear.
                if (brick.type != 7 && brick.type != 30) {
                    counted++;
                }
                // Types 20 to 29 are spawners; type % 10 picks the row, so type 23 drops row 3.
                if (brick.type >= 20 && brick.type < 30) {
                    int before = GameScene.cells.size();
                    GameScene.spawnRow(brick.type % 10);
                    assertTrue("level " + level + " drops a row", GameScene.cells.size() > before);
                    int again = GameScene.cells.size();
                    GameScene.spawnRow(brick.type % 10);
                    // The first piece added by each drop is compared, so both drops must start at
                    // the same z.
                    assertEquals("level " + level + " drops its row again from the same height",
                        ((BrickPiece) GameScene.cells.elementAt(before)).position[2],
                        ((BrickPiece) GameScene.cells.elementAt(again)).position[2]);
                    // A level is added once per spawner, which is why 15 and 32 appear twice.
                    dropping += " " + level;
                }
            }
            assertTrue("level " + level + " has bricks to clear", counted > 0);
        }
        // Level 46's table holds no spawner, so its rows never drop.
        assertEquals(" 15 15 23 25 27 29 32 32 50 52", dropping);
    }
}
