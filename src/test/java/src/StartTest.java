/*
 * Follows the app from launch through the splash. The colour of the top-left pixel tells the first
 * logo from the second. The stubbed licence check always refuses and must then close the app.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {
    private static int cornerColour() {
        Image image = Image.createImage(BrixCanvas.screenWidth, BrixCanvas.screenHeight);
        SplashScreen.render(image.getGraphics());
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        // Masks off the alpha byte so that only RGB is compared.
        return pixel[0] & 0xffffff;
    }

    @Test
    public void startShowsBothLogosThenTheLicenceRefusalClosesTheApp() {
        GameHarness.launch();
        assertEquals(0, BrixCanvas.screenState);
        assertEquals("first logo on black", 0x000000, cornerColour());
        GameHarness.waitFor("second logo", 7000, new GameHarness.Condition() {
            public boolean holds() {
                return cornerColour() == 0xffffff;
            }
        });
        // The app must still be running once the second logo shows, so the refusal comes only
        // after both logos.
        assertFalse(GameHarness.midletDestroyed());
        GameHarness.waitFor("licence check and exit", 8000, new GameHarness.Condition() {
            public boolean holds() {
                return GameHarness.midletDestroyed();
            }
        });
        assertTrue(SplashScreen.active);
    }
}
