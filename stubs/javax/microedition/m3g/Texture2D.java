// Stand-in for the M3G renderer (JSR-184) that draws nothing.
package javax.microedition.m3g;

/**
 * A texture made from an Image2D; its transform and blend colour are only kept.
 */
public class Texture2D extends Transformable {
	private Image2D image;
	private int blendColor;

	public Texture2D(Image2D image) {
		// Null image accepted here, unlike M3G.
		this.image = image;
	}

	public void setBlendColor(int RGB) {
		blendColor = RGB;
	}

	/** The copy shares the image. */
	Object3D copy() {
		Texture2D texture = new Texture2D(image);
		copyTransform(texture);
		texture.blendColor = blendColor;
		return texture;
	}
}
