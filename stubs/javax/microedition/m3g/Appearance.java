// Stand-in for the M3G renderer (JSR-184) that draws nothing.
package javax.microedition.m3g;

/**
 * The rendering attributes of a mesh or sprite: layer, compositing mode, material, polygon mode
 * and a texture in unit 0.
 */
public class Appearance extends Object3D {
	private int layer;
	private CompositingMode compositingMode;
	private Material material;
	private PolygonMode polygonMode;
	private Texture2D[] textures = new Texture2D[1];

	public Appearance() {
	}

	/**
	 * No range check here. M3G throws IndexOutOfBoundsException outside -63 to 63.
	 */
	public void setLayer(int layer) {
		this.layer = layer;
	}

	public void setCompositingMode(CompositingMode compositingMode) {
		this.compositingMode = compositingMode;
	}

	public CompositingMode getCompositingMode() {
		return compositingMode;
	}

	public void setMaterial(Material material) {
		this.material = material;
	}

	public Material getMaterial() {
		return material;
	}

	public void setPolygonMode(PolygonMode polygonMode) {
		this.polygonMode = polygonMode;
	}

	/** Sets the texture of a unit; null clears it. Only unit 0 exists. */
	public void setTexture(int index, Texture2D texture) {
		textures[index] = texture;
	}

	public Texture2D getTexture(int index) {
		return textures[index];
	}

	/** The copy is a new Appearance sharing the components. */
	Object3D copy() {
		Appearance appearance = new Appearance();
		appearance.layer = layer;
		appearance.compositingMode = compositingMode;
		appearance.material = material;
		appearance.polygonMode = polygonMode;
		appearance.textures = textures.clone();
		return appearance;
	}
}
