// Stand-in for the M3G renderer (JSR-184) that draws nothing.
package javax.microedition.m3g;

/**
 * Base of all scene objects. Holds the user ID that find() looks up (the Loader sets it).
 */
public abstract class Object3D {
	int userID;

	Object3D() {
	}

	/**
	 * Returns a new object of the same M3G class with the same state. A copy of a game subclass is
	 * a plain M3G object; the game's constructor is not run.
	 */
	public final Object3D duplicate() {
		Object3D copy = copy();
		copy.userID = userID;
		return copy;
	}

	/** Returns this object if it has the given user ID, else null; Group also searches its children. */
	public Object3D find(int userID) {
		// Unlike M3G, referenced components are not searched.
		return this.userID == userID ? this : null;
	}

	/** Creates a plain instance of this M3G class with the same state, for duplicate(). */
	abstract Object3D copy();
}
