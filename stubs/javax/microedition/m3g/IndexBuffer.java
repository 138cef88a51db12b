// Stand-in for the M3G renderer (JSR-184) that draws nothing.
package javax.microedition.m3g;

/**
 * An empty index buffer: the game only passes it from a loaded Mesh to a new Mesh.
 */
public class IndexBuffer extends Object3D {
	IndexBuffer() {
	}

	Object3D copy() {
		return new IndexBuffer();
	}
}
