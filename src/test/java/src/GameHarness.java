package src;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator inside the test JVM (one MIDlet a JVM: surefire forks a
 * JVM for each test class) and drives it through the canvas while the game thread ticks.
 */
final class GameHarness {
    interface Condition {
        boolean holds();
    }

    /** Starts BriX4D headless, with record stores in memory, and waits for startApp to finish. */
    static BrixCanvas launch() {
        // Record stores kept in memory start empty in each JVM.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "src.BriX4D"});
        waitFor("startApp", 20000, new Condition() {
            public boolean holds() {
                return BriX4D.midlet != null;
            }
        });
        return BriX4D.screen;
    }

    /** Launches and goes on from the menu state the game enters once the licence check is passed. */
    static BrixCanvas launchBehindLicenceCheck() {
        BrixCanvas screen = launch();
        // Sets the state the licence check would lead to. Three frames let the game thread act on
        // it.
        BrixCanvas.screenState = 1;
        waitFrames(3);
        return screen;
    }

    /** Career node 0 from the main menu (help pages already seen), up to the revealed board. */
    static void revealLevelZero() {
        launchBehindLicenceCheck();
        CareerWorld.hintShownMenu11 = true;
        CareerWorld.fifthHintShown = true;
        while (CareerWorld.selection != 0) {
            press(Canvas.KEY_NUM4);
        }
        // The three presses open the map, open node 0's menu and start play. Help is skipped
        // because the hints are marked as seen.
        fire();
        fire();
        fire();
        if (BrixCanvas.screenState != 2) {
            throw new AssertionError("level 0 did not start");
        }
        waitFor("bricks revealed", 5000, new Condition() {
            public boolean holds() {
                return GameScene.state == 1;
            }
        });
    }

    /** Level 0 revealed, with the ball just launched. */
    static BallSprite launchBallInLevelZero() {
        revealLevelZero();
        fire();
        if (GameScene.balls.size() != 1) {
            throw new AssertionError("no ball launched");
        }
        return (BallSprite) GameScene.balls.elementAt(0);
    }

    /** Waits until the open message accepts a close, then closes it with 5. */
    static void closeMessage() {
        waitFor("the message to accept a close", 5000, new Condition() {
            public boolean holds() {
                return BrixCanvas.messages != null && BrixCanvas.messageTimer <= 0;
            }
        });
        fire();
        if (BrixCanvas.messages != null) {
            throw new AssertionError("message not closed");
        }
    }

    static boolean storeExists(String name) {
        // listRecordStores returns null when no store exists.
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    static boolean midletDestroyed() {
        // Once the app closes, the current MIDlet is no longer the one started.
        return MIDletBridge.getCurrentMIDlet() != BriX4D.midlet;
    }

    /**
     * Hands a key to the canvas on the host's event thread, as a real key press does, so a key
     * that closes a message never runs in the middle of a paint. Once the app has closed, no
     * event runs, so the wait gives up after a second.
     */
    private static void key(final int keyCode, final boolean pressed) {
        final CountDownLatch done = new CountDownLatch(1);
        BriX4D.display.callSerially(new Runnable() {
            public void run() {
                if (pressed) {
                    BriX4D.screen.keyPressed(keyCode);
                } else {
                    BriX4D.screen.keyReleased(keyCode);
                }
                done.countDown();
            }
        });
        try {
            // A key never handled is dropped after a second, because the await result is ignored.
            done.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void press(int keyCode) {
        hold(keyCode, 2);
    }

    static void hold(int keyCode, int frames) {
        key(keyCode, true);
        waitFrames(frames);
        key(keyCode, false);
        // Two frames after release keep this key's release ahead of the next press.
        waitFrames(2);
    }

    static void fire() {
        press(Canvas.KEY_NUM5);
    }

    /** Waits about as long as the game thread takes for the given number of frames. */
    static void waitFrames(int frames) {
        try {
            // 45 ms a frame, so 3 frames sleep 135 ms.
            Thread.sleep(frames * 45L);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitFor(String what, long millis, Condition condition) {
        long end = System.currentTimeMillis() + millis;
        // The condition is tried before the deadline, so one already holding passes even with 0
        // millis.
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            waitFrames(1);
        }
    }
}
