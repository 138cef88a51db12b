// Stand-in for the M3G renderer (JSR-184) that draws nothing.
package javax.microedition.m3g;

/**
 * Blending and depth settings; the values are only kept.
 */
public class CompositingMode extends Object3D {
	public static final int ALPHA = 64;

	private int blending = 68; // REPLACE, the JSR-184 default
	private boolean depthTest = true;
	private boolean depthWrite = true;
	private float alphaThreshold;

	public CompositingMode() {
	}

	/**
	 * Unknown modes are kept. M3G throws IllegalArgumentException.
	 */
	public void setBlending(int mode) {
		blending = mode;
	}

	public void setDepthTestEnable(boolean enable) {
		depthTest = enable;
	}

	public void setDepthWriteEnable(boolean enable) {
		depthWrite = enable;
	}

	public void setAlphaThreshold(float threshold) {
		alphaThreshold = threshold;
	}

	Object3D copy() {
		CompositingMode mode = new CompositingMode();
		mode.blending = blending;
		mode.depthTest = depthTest;
		mode.depthWrite = depthWrite;
		mode.alphaThreshold = alphaThreshold;
		return mode;
	}
}
