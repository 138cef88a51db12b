/*
 * Drives the main menu by keys: 6 steps the selection forward, wrapping from 6 to 0 over seven
 * items, 4 steps it back, and fire on item 1 opens menu12.
 */
package src;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void movingTheSelectionAndOpeningASubMenuBuildsItsItemsFromTheStrings() {
        GameHarness.launchBehindLicenceCheck();
        assertEquals("menu1", CareerWorld.menuId);
        assertEquals(7, CareerWorld.items.size());
        int start = CareerWorld.selection;
        GameHarness.press(Canvas.KEY_NUM6);
        assertEquals((start + 1) % 7, CareerWorld.selection);
        while (CareerWorld.selection != 1) {
            GameHarness.press(Canvas.KEY_NUM4);
        }
        // Marks the help page as seen, so fire opens the menu itself.
        CareerWorld.hintShownMenu12 = true;
        GameHarness.fire();
        assertEquals("menu12", CareerWorld.menuId);
        assertEquals(5, CareerWorld.items.size());
    }
}
