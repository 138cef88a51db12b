/*
 * Drives the running game from the main menu to the achievements page after filling in career
 * scores and medals. It then checks the progress text of each goal, and checks that the page
 * ignores other keys and closes on 9 once its timer has run out. Test and game share state through
 * static fields of CareerWorld and BrixCanvas, which the test sets directly before opening the
 * page.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class AchievementsTest {
    /**
     * Joins all message lines with spaces and collapses runs of spaces, so a goal sentence wrapped
     * over several lines still matches as one string.
     */
    private static String pageText() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < BrixCanvas.messages.length; i++) {
            text.append(' ').append(BrixCanvas.messages[i]);
        }
        return text.toString().replaceAll(" +", " ");
    }

    @Test
    public void thePageCountsTheFiveGoalsFromTheCareer() {
        GameHarness.launchBehindLicenceCheck();
        // Nodes 0 to 6 get 10000, node 7 gets 9000 and node 8 gets 5000. That makes nine scored
        // nodes, eight of them at 9000 or more and seven at 10000. The average is 84000 / 9 =
        // 9333.3, shown as 93.33%.
        for (int node = 0; node < 7; node++) {
            CareerWorld.unlockState[node] = 10000;
        }
        CareerWorld.unlockState[7] = 9000;
        CareerWorld.unlockState[8] = 5000;
        // Twelve medals set, matching the expected "(12/12)".
        for (int medal = 0; medal < 12; medal++) {
            CareerWorld.achieved[medal] = true;
        }
        // Steps right through the main menu until item 5, the achievements entry, is selected.
        while (CareerWorld.selection != 5) {
            GameHarness.press(Canvas.KEY_NUM6);
        }
        GameHarness.fire();
        GameHarness.waitFor("the achievements page", 5000, new GameHarness.Condition() {
            public boolean holds() {
                return BrixCanvas.messages != null;
            }
        });
        assertEquals("menu16", CareerWorld.menuId);
        String text = pageText();
        assertTrue(text, text.contains("Win 12 of the 14 challenge medals: done (12/12)"));
        assertTrue(text, text.contains("Score every regular level: not yet (9/51)"));
        assertTrue(text, text.contains("Score 90% or more on 40 levels: not yet (8/40)"));
        assertTrue(text, text.contains("Average score of 93.5% or more: not yet (93.33%)"));
        assertTrue(text, text.contains("Score 100% on 7 levels: done (7/7)"));

        // With the page open, key 6 must leave the menu selection and the page untouched.
        GameHarness.press(Canvas.KEY_NUM6);
        assertEquals("keys other than 5 and 9 are ignored", 5, CareerWorld.selection);
        assertNotNull(BrixCanvas.messages);
        // The page accepts 9 only once its message timer has reached zero.
        GameHarness.waitFor("the page to accept closing", 5000, new GameHarness.Condition() {
            public boolean holds() {
                return BrixCanvas.messageTimer <= 0;
            }
        });
        GameHarness.press(Canvas.KEY_NUM9);
        GameHarness.waitFor("the main menu", 5000, new GameHarness.Condition() {
            public boolean holds() {
                return BrixCanvas.messages == null && "menu1".equals(CareerWorld.menuId);
            }
        });
    }
}
