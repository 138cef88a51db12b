// Stand-in for the M3G renderer (JSR-184) that draws nothing.
package javax.microedition.m3g;

/**
 * Polygon settings; the value is only kept.
 */
public class PolygonMode extends Object3D {
	private boolean perspectiveCorrection;

	public PolygonMode() {
	}

	public void setPerspectiveCorrectionEnable(boolean enable) {
		perspectiveCorrection = enable;
	}

	Object3D copy() {
		PolygonMode mode = new PolygonMode();
		mode.perspectiveCorrection = perspectiveCorrection;
		return mode;
	}
}
