// Stand-in for the M3G renderer (JSR-184) that draws nothing.
package javax.microedition.m3g;

/**
 * A camera node; the perspective is only kept.
 */
public class Camera extends Node {
	private float fovy, aspectRatio, near, far;

	public Camera() {
	}

	/**
	 * Keeps values M3G would reject.
	 */
	public void setPerspective(float fovy, float aspectRatio, float near, float far) {
		this.fovy = fovy;
		this.aspectRatio = aspectRatio;
		this.near = near;
		this.far = far;
	}

	Object3D copy() {
		Camera camera = new Camera();
		copyNode(camera);
		camera.setPerspective(fovy, aspectRatio, near, far);
		return camera;
	}
}
