// Stand-in for the M3G renderer (JSR-184) that draws nothing.
package javax.microedition.m3g;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads the placeholder scene file: one mesh user ID per line (blank lines ignored). Returns a
 * World holding one Mesh per ID, each with a new VertexBuffer, IndexBuffer and Appearance.
 */
public class Loader {
	private Loader() {
	}

	public static Object3D[] load(String name) throws IOException {
		InputStream in = Loader.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException("resource not found: " + name);
		}
		World world = new World();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0) {
					continue;
				}
				Mesh mesh = new Mesh(new VertexBuffer(), new IndexBuffer(), new Appearance());
				try {
					mesh.userID = Integer.parseInt(line);
				} catch (NumberFormatException e) {
					throw new IOException("not a user ID in " + name + ": " + line);
				}
				world.addChild(mesh);
			}
		} finally {
			in.close();
		}
		return new Object3D[] { world };
	}
}
