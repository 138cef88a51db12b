// Stand-in for the M3G renderer (JSR-184) that draws nothing.
package javax.microedition.m3g;

import java.util.Vector;

/**
 * A node holding child nodes, each linked back to it as its parent.
 */
public class Group extends Node {
	private final Vector<Node> children = new Vector<Node>();

	public Group() {
	}

	/** Adds a node that has no parent yet. */
	public void addChild(Node child) {
		if (child == null) {
			throw new NullPointerException();
		}
		// Unlike M3G, adding an ancestor of this group is not rejected here.
		if (child == this || child instanceof World || child.parent != null) {
			throw new IllegalArgumentException();
		}
		children.addElement(child);
		child.parent = this;
	}

	/** Removes a child; a node that is not a child of this group is ignored. */
	public void removeChild(Node child) {
		if (child != null && child.parent == this) {
			children.removeElement(child);
			child.parent = null;
		}
	}

	/** Searches this group and its descendants for the user ID. */
	public Object3D find(int userID) {
		Object3D found = super.find(userID);
		for (int i = 0; found == null && i < children.size(); i++) {
			found = children.elementAt(i).find(userID);
		}
		return found;
	}

	Object3D copy() {
		Group group = new Group();
		copyGroup(group);
		return group;
	}

	/** Copies the node state to a copy and adds a duplicate of every child to it. */
	void copyGroup(Group to) {
		copyNode(to);
		for (int i = 0; i < children.size(); i++) {
			to.addChild((Node) children.elementAt(i).duplicate());
		}
	}
}
