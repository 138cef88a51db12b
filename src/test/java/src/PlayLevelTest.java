/*
 * Plays level 0 from the career map to a win. It opens the map and the node's sub-menu, waits
 * through the brick reveal (state 0) until state 1, and launches the ball with fire (state 2). It
 * then steers the ball by writing its position and velocity until every visible brick is gone,
 * after which the level reaches state 4 and returns to the map with a score on node 0.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayLevelTest {
    /**
     * Broken bricks stay in GameScene.cells with rendering turned off, so only drawn ones are
     * counted.
     */
    private static int visibleBricks() {
        int count = 0;
        for (int i = 0; i < GameScene.cells.size(); i++) {
            if (((BrickPiece) GameScene.cells.elementAt(i)).isRenderingEnabled()) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void levelZeroRunsFrameByFrameAndClearingTheBoardWinsIt() {
        GameHarness.launchBehindLicenceCheck();
        while (CareerWorld.selection != 0) {
            GameHarness.press(Canvas.KEY_NUM4);
        }
        GameHarness.fire();
        assertEquals("map help page first", "menu1112", CareerWorld.menuId);
        GameHarness.closeMessage();
        // Gives the menu two frames to leave the help page before its state is read.
        GameHarness.waitFrames(2);
        assertEquals("menu11", CareerWorld.menuId);
        assertEquals(0, CareerWorld.selection);
        GameHarness.fire();
        assertEquals("menu111", CareerWorld.subMenuId);
        GameHarness.fire();
        assertEquals(2, BrixCanvas.screenState);
        assertEquals(0, GameScene.levelIndex);
        assertEquals(1, GameScene.gameMode);
        GameHarness.closeMessage();

        // Bricks appear one by one; fire before they are all there launches nothing.
        BriX4D.screen.keyPressed(Canvas.KEY_NUM5);
        BriX4D.screen.keyReleased(Canvas.KEY_NUM5);
        assertEquals("fire during the reveal launched nothing", 0, GameScene.balls.size());
        assertEquals("still revealing", 0, GameScene.state);
        GameHarness.waitFor("bricks revealed", 3000, new GameHarness.Condition() {
            public boolean holds() {
                return GameScene.state == 1;
            }
        });
        assertEquals(0, GameScene.balls.size());
        assertEquals(3, visibleBricks());

        GameHarness.fire();
        assertEquals(2, GameScene.state);
        assertEquals(1, GameScene.balls.size());
        final BallSprite ball = (BallSprite) GameScene.balls.elementAt(0);
        GameHarness.waitFor("a brick broken", 5000, new GameHarness.Condition() {
            public boolean holds() {
                return GameScene.score > 0;
            }
        });
        assertTrue("ball flew up", ball.position[1] > 50);
        assertEquals(2, visibleBricks());
        // One broken brick leaves the score between 41 and 50.
        assertTrue(GameScene.score > 40 && GameScene.score <= 50);

        // Sends the ball straight up under each brick left, so the board is cleared in seconds.
        Vector left = new Vector();
        for (int i = 0; i < GameScene.cells.size(); i++) {
            if (((BrickPiece) GameScene.cells.elementAt(i)).isRenderingEnabled()) {
                left.addElement(GameScene.cells.elementAt(i));
            }
        }
        for (int i = 0; i < left.size(); i++) {
            final BrickPiece brick = (BrickPiece) left.elementAt(i);
            // Sends the ball straight up at the current speed from 30 units below the brick's
            // centre, so it reaches the brick within the wait.
            ball.velocity[0] = 0;
            ball.velocity[1] = BallSprite.speedLevel;
            ball.position[0] = brick.position[0];
            ball.position[1] = brick.position[1] - 30;
            GameHarness.waitFor("brick at x " + brick.position[0] + " broken", 3000, new GameHarness.Condition() {
                public boolean holds() {
                    return !brick.isRenderingEnabled();
                }
            });
        }
        // With no brick visible the level has ended: state 4.
        assertEquals("level ended", 4, GameScene.state);
        GameHarness.waitFor("back on the map", 5000, new GameHarness.Condition() {
            public boolean holds() {
                return BrixCanvas.screenState == 1;
            }
        });
        assertEquals("menu11", CareerWorld.menuId);
        // A won node stores a positive value, while an open node that has not been won holds 0.
        assertTrue("won: node 0 has a score", CareerWorld.unlockState[0] > 0);
    }
}
