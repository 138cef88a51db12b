/*
 * Opens the help page from the main menu, scrolls it with held keys and closes it, then starts an
 * open game whose mode help pops up in play. The pop-up must refuse a close while its timer runs.
 * The test ends by feeding showMessage a text that ends in the paragraph marker. Private canvas
 * state is read through reflection.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HelpPagesTest {
    /** Where the canvas draws the top of the message text (a private scroll position). */
    private static int messageTop() throws Exception {
        // messageTop is a private static field, read through reflection with a null instance.
        Field field = BrixCanvas.class.getDeclaredField("messageTop");
        field.setAccessible(true);
        return field.getInt(null);
    }

    private static void waitForCloseAllowed() {
        GameHarness.waitFor("the message to accept a close", 5000, new GameHarness.Condition() {
            public boolean holds() {
                return BrixCanvas.messageTimer <= 0;
            }
        });
    }

    @Test
    public void aHelpPageScrollsWithHeldKeysAndClosesAndAPopUpInPlayRefusesAnEarlyClose() throws Exception {
        GameHarness.launchBehindLicenceCheck();
        // The main menu starts with item 3, the help entry, selected.
        assertEquals(3, CareerWorld.selection);
        GameHarness.fire();
        assertSame("menu14", CareerWorld.menuId);
        assertNotNull(BrixCanvas.messages);
        assertTrue("page text without its $ marker", BrixCanvas.messages[0].startsWith("Bounce the balls"));

        int start = messageTop();
        // Holding 8 for 8 frames scrolls the text up, lowering messageTop; holding 2 raises it
        // again.
        GameHarness.hold(Canvas.KEY_NUM8, 8);
        int down = messageTop();
        assertTrue("held down moves the text up", down < start);
        GameHarness.hold(Canvas.KEY_NUM2, 8);
        assertTrue("held up moves it back", messageTop() > down);

        waitForCloseAllowed();
        GameHarness.fire();
        assertNull(BrixCanvas.messages);
        assertSame("menu1", CareerWorld.menuId);

        // Open game -> Play shows the mode help as a pop-up in play.
        CareerWorld.hintShownMenu12 = true; // its page was seen before
        // Two steps left and fire, then two more and fire, reach Play in the open game.
        GameHarness.press(Canvas.KEY_NUM4);
        GameHarness.press(Canvas.KEY_NUM4);
        GameHarness.fire();
        GameHarness.press(Canvas.KEY_NUM4);
        GameHarness.press(Canvas.KEY_NUM4);
        GameHarness.fire();
        assertEquals(2, BrixCanvas.screenState);
        assertNotNull("mode help", BrixCanvas.messages);
        // The timer is still above 20 right after opening, so this fire press is ignored.
        assertTrue("just opened", BrixCanvas.messageTimer > 20);
        GameHarness.fire();
        assertNotNull("too early to close", BrixCanvas.messages);

        waitForCloseAllowed();
        GameHarness.fire();
        assertNull(BrixCanvas.messages);
        // flags[23] stays positive after the close, holding play still briefly.
        assertTrue("play stays frozen a moment", GameScene.flags[23] > 0);

        // A text that ends with the paragraph marker ends with its empty line.
        BrixCanvas.showMessage(0xffffff, "Help", "One line \ufffd");
        // The text splits into the trimmed line and an empty line for the trailing marker.
        assertEquals(2, BrixCanvas.messages.length);
        assertEquals("One line", BrixCanvas.messages[0]);
        assertEquals("", BrixCanvas.messages[1]);
    }
}
