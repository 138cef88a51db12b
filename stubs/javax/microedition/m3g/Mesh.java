// Stand-in for the M3G renderer (JSR-184) that draws nothing.
package javax.microedition.m3g;

/**
 * A node with a vertex buffer and one submesh (index buffer and appearance, index 0).
 */
public class Mesh extends Node {
	private VertexBuffer vertices;
	private IndexBuffer submesh;
	private Appearance appearance;

	/**
	 * Null buffers are accepted here. M3G throws NullPointerException.
	 */
	public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
		this.vertices = vertices;
		this.submesh = submesh;
		this.appearance = appearance;
	}

	public VertexBuffer getVertexBuffer() {
		return vertices;
	}

	public IndexBuffer getIndexBuffer(int index) {
		checkIndex(index);
		return submesh;
	}

	public Appearance getAppearance(int index) {
		checkIndex(index);
		return appearance;
	}

	public void setAppearance(int index, Appearance appearance) {
		checkIndex(index);
		this.appearance = appearance;
	}

	private static void checkIndex(int index) {
		if (index != 0) {
			throw new IndexOutOfBoundsException();
		}
	}

	/** The copy shares the buffers and the appearance. */
	Object3D copy() {
		Mesh mesh = new Mesh(vertices, submesh, appearance);
		copyNode(mesh);
		return mesh;
	}
}
