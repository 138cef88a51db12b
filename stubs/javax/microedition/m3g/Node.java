// Stand-in for the M3G renderer (JSR-184) that draws nothing.
package javax.microedition.m3g;

/**
 * A scene graph node: a parent link, the rendering enable flag (new nodes start enabled) and the
 * alpha factor.
 */
public abstract class Node extends Transformable {
	Group parent;
	private boolean renderingEnabled = true;
	private float alphaFactor = 1.0F;

	Node() {
	}

	public void setRenderingEnable(boolean enable) {
		renderingEnabled = enable;
	}

	public boolean isRenderingEnabled() {
		return renderingEnabled;
	}

	/**
	 * Unlike M3G, values outside 0 to 1 are kept.
	 */
	public void setAlphaFactor(float alphaFactor) {
		this.alphaFactor = alphaFactor;
	}

	/** Copies transform, rendering enable and alpha factor to a copy made by duplicate(). */
	void copyNode(Node to) {
		copyTransform(to);
		to.renderingEnabled = renderingEnabled;
		to.alphaFactor = alphaFactor;
	}
}
