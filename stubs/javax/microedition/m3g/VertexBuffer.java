// Stand-in for the M3G renderer (JSR-184) that draws nothing.
package javax.microedition.m3g;

/**
 * An empty vertex buffer: the game only passes it from a loaded Mesh to a new Mesh.
 */
public class VertexBuffer extends Object3D {
	/**
	 * Not public, unlike M3G.
	 */
	VertexBuffer() {
	}

	Object3D copy() {
		return new VertexBuffer();
	}
}
