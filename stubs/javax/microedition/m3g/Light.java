// Stand-in for the M3G renderer (JSR-184) that draws nothing.
package javax.microedition.m3g;

/**
 * A light node; mode and intensity are only kept.
 */
public class Light extends Node {
	public static final int AMBIENT = 128;

	private int mode = 130; // DIRECTIONAL, the JSR-184 default
	private float intensity = 1.0F;

	public Light() {
	}

	/**
	 * Accepts unknown modes, unlike M3G.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setIntensity(float intensity) {
		this.intensity = intensity;
	}

	Object3D copy() {
		Light light = new Light();
		copyNode(light);
		light.mode = mode;
		light.intensity = intensity;
		return light;
	}
}
