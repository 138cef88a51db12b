// Stand-in for the M3G renderer (JSR-184) that draws nothing.
package javax.microedition.m3g;

/**
 * The root group of a scene, with its active camera and background.
 */
public class World extends Group {
	private Camera activeCamera;
	private Background background;

	public World() {
	}

	public void setActiveCamera(Camera camera) {
		// Null accepted here; M3G throws.
		activeCamera = camera;
	}

	public void setBackground(Background background) {
		this.background = background;
	}

	Object3D copy() {
		World world = new World();
		copyGroup(world);
		world.activeCamera = activeCamera;
		world.background = background;
		return world;
	}
}
