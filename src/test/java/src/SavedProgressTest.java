/*
 * Round-trips every saved field through SaveLoad. It fills career progress, medals, options, seen
 * bonuses and hint flags with distinct patterns, saves slots 1, 3 and 4, wipes the fields and the
 * install code, then loads slots 2, 1, 3 and 4 and compares. The slot 2 load must bring back the
 * install code written at start-up and set SplashScreen.active.
 */
package src;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class SavedProgressTest {
    /**
     * Gathers the nine hint flags in the same order that setFlags uses, so arrays from both
     * compare index by index.
     */
    private static boolean[] flags() {
        return new boolean[] {CareerWorld.firstHintShown, CareerWorld.hintShownMenu11, CareerWorld.hintShownMenu12,
            CareerWorld.hintShownMenu13, CareerWorld.fifthHintShown, CareerWorld.sixthHintShown,
            CareerWorld.seventhHintShown, CareerWorld.eighthHintShown, CareerWorld.ninthHintShown};
    }

    private static void setFlags(boolean[] values) {
        CareerWorld.firstHintShown = values[0];
        CareerWorld.hintShownMenu11 = values[1];
        CareerWorld.hintShownMenu12 = values[2];
        CareerWorld.hintShownMenu13 = values[3];
        CareerWorld.fifthHintShown = values[4];
        CareerWorld.sixthHintShown = values[5];
        CareerWorld.seventhHintShown = values[6];
        CareerWorld.eighthHintShown = values[7];
        CareerWorld.ninthHintShown = values[8];
    }

    /**
     * Sets the four option flags and the three option ints in one call; the test uses it for both
     * the test values and the defaults.
     */
    private static void setOptions(boolean on133, boolean on134, boolean on135, boolean on136, int value137,
            int value122, int value123) {
        CareerWorld.option133On = on133;
        CareerWorld.option134On = on134;
        CareerWorld.option135On = on135;
        CareerWorld.option136On = on136;
        CareerWorld.option137Value = value137;
        CareerWorld.option122Value = value122;
        CareerWorld.option123Value = value123;
    }

    @Test
    public void everySavedFieldComesBackThroughTheStartUpLoads() {
        GameHarness.launchBehindLicenceCheck();
        int code = SplashScreen.secretCode;
        assertTrue("a 5-digit install code was saved at start: " + code, code >= 11111 && code <= 99999);

        int[] progress = new int[CareerWorld.nodeCount];
        for (int node = 0; node < progress.length; node++) {
            // Each node gets its own value: node 0 is 10000, node 1 is 9993 and node 3 is 9979.
            progress[node] = 10000 - node * 7;
        }
        boolean[] medals = new boolean[14];
        boolean[] seen = new boolean[32];
        for (int i = 0; i < seen.length; i++) {
            // Seen bonuses follow i % 3 != 1, so indices 1, 4, 7 and so on are false; medals are
            // true on even indices.
            seen[i] = i % 3 != 1;
            if (i < medals.length) {
                medals[i] = i % 2 == 0;
            }
        }
        boolean[] hints = {true, false, true, false, true, false, true, true, true};
        CareerWorld.unlockState = progress.clone();
        CareerWorld.achieved = medals.clone();
        SaveLoad.saveRecord(1);
        setOptions(true, false, true, true, 70, 3, 4);
        BrixCanvas.updateLayout();
        SaveLoad.saveRecord(3);
        System.arraycopy(seen, 0, Bonus.bonusSeen, 0, seen.length);
        setFlags(hints);
        SaveLoad.saveRecord(4);

        // Wipes every field the loads should restore, with the option values reset to their
        // defaults 100, 0 and 2.
        SplashScreen.secretCode = 0;
        CareerWorld.unlockState = new int[CareerWorld.nodeCount];
        CareerWorld.achieved = new boolean[14];
        setOptions(false, false, false, false, 100, 0, 2);
        Arrays.fill(Bonus.bonusSeen, false);
        setFlags(new boolean[9]);

        // Each slot fills only its own fields, so every wiped field must come back from one of
        // these four loads.
        SaveLoad.loadRecord(2);
        SaveLoad.loadRecord(1);
        SaveLoad.loadRecord(3);
        SaveLoad.loadRecord(4);

        assertEquals(code, SplashScreen.secretCode);
        assertTrue(SplashScreen.active);
        assertArrayEquals(progress, CareerWorld.unlockState);
        assertArrayEquals(medals, CareerWorld.achieved);
        assertArrayEquals(new boolean[] {true, false, true, true},
            new boolean[] {CareerWorld.option133On, CareerWorld.option134On, CareerWorld.option135On, CareerWorld.option136On});
        assertArrayEquals(new int[] {70, 3, 4},
            new int[] {CareerWorld.option137Value, CareerWorld.option122Value, CareerWorld.option123Value});
        assertArrayEquals(seen, Bonus.bonusSeen);
        assertArrayEquals(hints, flags());
    }
}
