/*
 * Checks two paths from the main menu. Key 9 opens the two-item exit menu and a second 9 backs out
 * to the seven-item main menu without closing the MIDlet. Choosing item 6 and then the exit menu's
 * item 0 destroys the MIDlet.
 */
package src;

import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ExitTest {
    /**
     * The wait also needs the item count and focusMode 1, so the next key only goes in once the
     * menu is fully built.
     */
    private static void waitForMenu(final String menuId, final int items) {
        GameHarness.waitFor(menuId, 5000, new GameHarness.Condition() {
            public boolean holds() {
                return menuId.equals(CareerWorld.menuId) && CareerWorld.items.size() == items
                    && CareerWorld.focusMode == 1;
            }
        });
    }

    @Test
    public void backLeavesTheExitMenuAndExitClosesTheApp() {
        GameHarness.launchBehindLicenceCheck();
        GameHarness.press(Canvas.KEY_NUM9);
        waitForMenu("menu17", 2);
        GameHarness.press(Canvas.KEY_NUM9);
        waitForMenu("menu1", 7);
        assertFalse(GameHarness.midletDestroyed());

        // Main-menu item 6 opens the exit menu, whose item 0 closes the app.
        while (CareerWorld.selection != 6) {
            GameHarness.press(Canvas.KEY_NUM6);
        }
        GameHarness.fire();
        waitForMenu("menu17", 2);
        while (CareerWorld.selection != 0) {
            GameHarness.press(Canvas.KEY_NUM4);
        }
        GameHarness.fire();
        // The app closes on its own task, so the test polls instead of checking at once.
        GameHarness.waitFor("the exit task to close the app", 5000, new GameHarness.Condition() {
            public boolean holds() {
                return GameHarness.midletDestroyed();
            }
        });
    }
}
