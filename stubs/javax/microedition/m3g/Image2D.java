// Stand-in for the M3G renderer (JSR-184) that draws nothing.
package javax.microedition.m3g;

/**
 * An image for textures, sprites and backgrounds: the format and the source image (a
 * javax.microedition.lcdui.Image) are only kept.
 */
public class Image2D extends Object3D {
	public static final int RGB = 99;
	public static final int RGBA = 100;

	private int format;
	private Object image;

	/**
	 * Accepts any argument, unlike M3G.
	 */
	public Image2D(int format, Object image) {
		this.format = format;
		this.image = image;
	}

	/** The copy shares the source image. */
	Object3D copy() {
		return new Image2D(format, image);
	}
}
