/*
 * Works the options menu, menu13, by keys and checks what it saves. Confirming an unchanged value
 * or backing out leaves store "3" absent. Lowering the render scale to 50 both redraws the scene
 * at half size and writes 50 after the four option flags in the saved record.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class OptionsTest {
    /**
     * Reads one pixel and masks off the alpha byte, so the result compares with plain 0xRRGGBB
     * values such as 0x222222.
     */
    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void aChangedRenderScaleTakesEffectAndIsSavedWhileUnchangedOrCancelledValuesAreNot() throws Exception {
        GameHarness.launchBehindLicenceCheck();
        GameHarness.press(Canvas.KEY_NUM4);
        GameHarness.fire();
        assertSame("first entry shows the help page", "menu131", CareerWorld.menuId);
        assertNotNull(BrixCanvas.messages);
        // The help page ignores fire until its timer has run down, so the close waits for that.
        GameHarness.waitFor("the page to accept a close", 5000, new GameHarness.Condition() {
            public boolean holds() {
                return BrixCanvas.messageTimer <= 0;
            }
        });
        GameHarness.fire();
        assertSame("menu13", CareerWorld.menuId);

        // Sparks: confirming the unchanged value saves nothing, and back drops a new one.
        GameHarness.press(Canvas.KEY_NUM4);
        GameHarness.press(Canvas.KEY_NUM4);
        GameHarness.fire();
        assertSame("menu133", CareerWorld.subMenuId);
        GameHarness.fire();
        assertFalse("unchanged value not saved", GameHarness.storeExists("3"));
        // Reopens the sub-menu; 6 sets a new value, which 9 then discards.
        GameHarness.fire();
        GameHarness.press(Canvas.KEY_NUM6);
        GameHarness.press(Canvas.KEY_NUM9);
        assertFalse("back keeps the old value", CareerWorld.option133On);
        assertFalse(GameHarness.storeExists("3"));

        // Render scale 100% -> 50%.
        GameHarness.press(Canvas.KEY_NUM6);
        GameHarness.press(Canvas.KEY_NUM6);
        GameHarness.press(Canvas.KEY_NUM6);
        GameHarness.press(Canvas.KEY_NUM6);
        GameHarness.fire();
        assertSame("menu137", CareerWorld.subMenuId);
        // Five presses of 4 take the value from 100 to 50.
        for (int i = 0; i < 5; i++) {
            GameHarness.press(Canvas.KEY_NUM4);
        }
        GameHarness.fire();
        assertEquals(50, CareerWorld.option137Value);

        // The scene is drawn at half size, centred on a filled background.
        int width = BrixCanvas.screenWidth;
        int height = BrixCanvas.screenHeight;
        Image frame = Image.createImage(width, height);
        BriX4D.screen.paint(frame.getGraphics());
        // A half-size centred scene spans width/4 to 3*width/4. At width 240 that is 60 to 180, so
        // x 58 is background and x 62 is scene.
        assertEquals("outside the half-size scene", 0x222222, pixel(frame, width / 4 - 2, height / 4));
        assertTrue("inside the half-size scene", pixel(frame, width / 4 + 2, height / 4 + 2) != 0x222222);

        RecordStore store = RecordStore.openRecordStore("3", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        // The first of the four flags is sparks; the render scale int follows the fourth.
        assertFalse("sparks", in.readBoolean());
        in.readBoolean();
        in.readBoolean();
        in.readBoolean();
        assertEquals("saved render scale", 50, in.readInt());
    }
}
