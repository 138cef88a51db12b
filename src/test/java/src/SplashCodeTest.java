/*
 * Types digits on the splash screen through harness key presses. It checks that a code turns on
 * the FPS display without leaving the splash or ending the licence check.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SplashCodeTest {
    private static void type(String digits) {
        for (int i = 0; i < digits.length(); i++) {
            // KEY_NUM0 to KEY_NUM9 are consecutive key codes, so digit d presses KEY_NUM0 + d.
            GameHarness.press(Canvas.KEY_NUM0 + (digits.charAt(i) - '0'));
        }
    }

    @Test
    public void theFpsCodeTurnsOnTheFpsDisplayAndAStrayDigitClearsTheEntry() {
        GameHarness.launch();
        assertEquals(0, BrixCanvas.screenState);
        // "7469" starts two codes, the 0 starts none: the entry must be cleared for the code to work
        type("74690");
        type("7469377");
        assertTrue(BrixCanvas.showFps);
        assertEquals("still on the splash", 0, BrixCanvas.screenState);
        assertTrue("the licence check stays on", SplashScreen.active);
    }
}
