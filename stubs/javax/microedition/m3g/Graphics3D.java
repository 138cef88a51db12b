// Stand-in for the M3G renderer (JSR-184) that draws nothing.
package javax.microedition.m3g;

/**
 * The single renderer instance; binding a target and rendering do nothing.
 */
public class Graphics3D {
	private static final Graphics3D instance = new Graphics3D();

	private Graphics3D() {
	}

	public static Graphics3D getInstance() {
		return instance;
	}

	public void bindTarget(Object target, boolean depthBuffer, int hints) {
	}

	public void render(World world) {
	}

	public void releaseTarget() {
	}
}
