// Stand-in for the M3G renderer (JSR-184) that draws nothing.
package javax.microedition.m3g;

/**
 * Material colours; only the ambient colour (the one the game sets) is kept.
 */
public class Material extends Object3D {
	public static final int AMBIENT = 1024;

	private int ambientColor = 0x00333333; // the JSR-184 default

	public Material() {
	}

	/** Sets the colour of the given targets; only AMBIENT is kept, other targets are ignored. */
	public void setColor(int target, int ARGB) {
		if ((target & AMBIENT) != 0) {
			ambientColor = ARGB;
		}
	}

	Object3D copy() {
		Material material = new Material();
		material.ambientColor = ambientColor;
		return material;
	}
}
