// Stand-in for the M3G renderer (JSR-184) that draws nothing.
package javax.microedition.m3g;

/**
 * The background of a World: colour, image and image modes are only kept.
 */
public class Background extends Object3D {
	public static final int BORDER = 32;

	private int color;
	private Image2D image;
	private int modeX = BORDER;
	private int modeY = BORDER;

	public Background() {
	}

	public void setColor(int ARGB) {
		color = ARGB;
	}

	/** Sets the image; null clears it. */
	public void setImage(Image2D image) {
		this.image = image;
	}

	/**
	 * Invalid modes are kept. M3G throws IllegalArgumentException.
	 */
	public void setImageMode(int modeX, int modeY) {
		this.modeX = modeX;
		this.modeY = modeY;
	}

	/** The copy shares the image. */
	Object3D copy() {
		Background background = new Background();
		background.color = color;
		background.image = image;
		background.modeX = modeX;
		background.modeY = modeY;
		return background;
	}
}
