// Stand-in for the M3G renderer (JSR-184) that draws nothing.
package javax.microedition.m3g;

/**
 * A node showing an image, with an appearance.
 */
public class Sprite3D extends Node {
	private boolean scaled;
	private Image2D image;
	private Appearance appearance;

	/**
	 * A null image is accepted. M3G throws NullPointerException.
	 */
	public Sprite3D(boolean scaled, Image2D image, Appearance appearance) {
		this.scaled = scaled;
		this.image = image;
		this.appearance = appearance;
	}

	public Image2D getImage() {
		return image;
	}

	public void setImage(Image2D image) {
		this.image = image;
	}

	public Appearance getAppearance() {
		return appearance;
	}

	/** The copy shares the image and the appearance. */
	Object3D copy() {
		Sprite3D sprite = new Sprite3D(scaled, image, appearance);
		copyNode(sprite);
		return sprite;
	}
}
