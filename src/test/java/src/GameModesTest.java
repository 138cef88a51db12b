package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GameModesTest {
    /** Plays the selected map node up to the revealed board, before the launch. */
    private static void startSelectedNode(int mode) {
        // The first 5 opens the node menu and the second starts play. Modes: 1 classic, 2 PCC, 3
        // timeattack, 4 tetris, 5 singlecolor.
        GameHarness.fire();
        assertEquals("menu111", CareerWorld.subMenuId);
        GameHarness.fire();
        assertEquals(2, BrixCanvas.screenState);
        assertEquals(mode, GameScene.gameMode);
        GameHarness.waitFor("bricks revealed", 5000, new GameHarness.Condition() {
            public boolean holds() {
                return GameScene.state == 1;
            }
        });
    }

    private static BallSprite launch() {
        GameHarness.fire();
        // State 1 is the revealed board and 2 is play.
        assertEquals(2, GameScene.state);
        return (BallSprite) GameScene.balls.elementAt(0);
    }

    private static void waitForFirstHit() {
        GameHarness.waitFor("first brick hit", 5000, new GameHarness.Condition() {
            public boolean holds() {
                return GameScene.brickHits > 0;
            }
        });
        // One more frame lets the hit's effect land.
        GameHarness.waitFrames(1);
    }

    /** Pause menu: 9 opens it, 9 selects Exit, 9 again confirms; a career level goes back to the map. */
    private static void exitToMap() {
        GameHarness.press(Canvas.KEY_NUM9);
        GameHarness.press(Canvas.KEY_NUM9);
        GameHarness.press(Canvas.KEY_NUM9);
        assertEquals(1, BrixCanvas.screenState);
        assertEquals("menu11", CareerWorld.menuId);
    }

    /** Goes up to a child node (which one depends on the camera), then left to the wanted one. */
    private static void climbTo(int node) {
        // Relies on 4 lowering the selection, so any child above the wanted node can be walked
        // down.
        GameHarness.press(Canvas.KEY_NUM2);
        while (CareerWorld.selection > node) {
            GameHarness.press(Canvas.KEY_NUM4);
        }
        assertEquals(node, CareerWorld.selection);
    }

    private static BrickPiece brick(int index) {
        return (BrickPiece) GameScene.cells.elementAt(index);
    }

    private static int visibleBricks() {
        int count = 0;
        for (int i = 0; i < GameScene.cells.size(); i++) {
            if (brick(i).isRenderingEnabled()) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void eachCareerModeStartsWithItsOwnRuleRunning() {
        GameHarness.launchBehindLicenceCheck();
        // All hints are marked as seen, so no help page takes the 5 presses meant for each mode.
        // Nodes 1, 2, 5 and 9 are opened with 0.
        CareerWorld.hintShownMenu11 = true;
        CareerWorld.fifthHintShown = true;
        CareerWorld.sixthHintShown = true;
        CareerWorld.seventhHintShown = true;
        CareerWorld.eighthHintShown = true;
        CareerWorld.ninthHintShown = true;
        CareerWorld.unlockState[1] = 0;
        CareerWorld.unlockState[2] = 0;
        CareerWorld.unlockState[5] = 0;
        CareerWorld.unlockState[9] = 0;
        while (CareerWorld.selection != 0) {
            GameHarness.press(Canvas.KEY_NUM4);
        }
        GameHarness.fire();
        assertEquals("menu11", CareerWorld.menuId);

        // Node 0, classic: a hit breaks a brick of any colour, the ball keeps its own.
        startSelectedNode(1);
        BallSprite ball = launch();
        GameHarness.waitFor("a brick broken", 5000, new GameHarness.Condition() {
            public boolean holds() {
                // Two bricks left on level 0 means one broke.
                return visibleBricks() == 2;
            }
        });
        // Frame 7 is the ball's own colour.
        assertEquals(7, ball.frameIndex);
        exitToMap();

        // Node 2, timeattack: the time stands still until the launch, then drains.
        climbTo(2);
        startSelectedNode(3);
        // Three frames before the launch must leave timeLeft exactly unchanged.
        final float time = GameScene.timeLeft;
        GameHarness.waitFrames(3);
        assertEquals(time, GameScene.timeLeft, 0f);
        launch();
        GameHarness.waitFor("time draining", 3000, new GameHarness.Condition() {
            public boolean holds() {
                // More than 5 must drain within 3 seconds.
                return GameScene.timeLeft < time - 5;
            }
        });
        exitToMap();

        // Node 1, tetris: a shape drops onto the board once play runs.
        GameHarness.press(Canvas.KEY_NUM4);
        assertEquals(1, CareerWorld.selection);
        startSelectedNode(4);
        // The tetris board starts with 4 cells. More cells mean a shape dropped.
        assertEquals(4, GameScene.cells.size());
        launch();
        GameHarness.waitFor("a shape dropped", 3000, new GameHarness.Condition() {
            public boolean holds() {
                return GameScene.cells.size() > 4;
            }
        });
        exitToMap();

        // Node 5, PCC: the first hit takes the brick's colour instead of breaking it.
        climbTo(5);
        startSelectedNode(2);
        ball = launch();
        waitForFirstHit();
        assertTrue("ball recoloured", ball.frameIndex != 7);
        // After the first hit, five bricks are still there and the score is still 0.
        assertEquals(5, visibleBricks());
        assertEquals(0, GameScene.score);
        exitToMap();

        // Node 9, singlecolor: a brick not of the current colour pops back up; the current
        // colour is one still on the board.
        climbTo(9);
        startSelectedNode(5);
        launch();
        GameHarness.waitFor("a brick landed", 5000, new GameHarness.Condition() {
            public boolean holds() {
                for (int i = 0; i < GameScene.cells.size(); i++) {
                    // Stops once any brick has popped back up above 0 or has been removed.
                    if (brick(i).position[2] > 0 || !brick(i).isRenderingEnabled()) {
                        return true;
                    }
                }
                return false;
            }
        });
        // Every brick of another colour must still be shown, and at least one of the current
        // colour must remain.
        boolean currentColourOnBoard = false;
        for (int i = 0; i < GameScene.cells.size(); i++) {
            if (brick(i).type == GameScene.colorIndex) {
                currentColourOnBoard |= brick(i).isRenderingEnabled();
            } else {
                assertTrue("brick of colour " + brick(i).type + " still there", brick(i).isRenderingEnabled());
            }
        }
        assertTrue(currentColourOnBoard);
    }
}
