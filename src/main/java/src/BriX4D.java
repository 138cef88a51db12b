/*
 * MIDlet entry point that shows the game canvas, loads saved records 1, 3 and 4, then refreshes
 * the layout and career-world state from them; startTimer runs an exit task at once on a new timer
 * thread.
 */
package src;

import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BriX4D extends MIDlet {
	public static Display display = null;
	public static BrixCanvas screen = null;
	public static MIDlet midlet = null;
	
	protected void startApp() {
		display = Display.getDisplay(this);
		screen = new BrixCanvas();
		display.setCurrent(screen);
		SaveLoad.loadRecord(1);
		SaveLoad.loadRecord(3);
		SaveLoad.loadRecord(4);
		BrixCanvas.updateLayout();
		CareerWorld.updateOptionVisibility();
		CareerWorld.updateBackground();
		midlet = this;
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
	
	public static void startTimer() {
		new Timer().schedule(new ExitTask(), 0);
	}
	
}
