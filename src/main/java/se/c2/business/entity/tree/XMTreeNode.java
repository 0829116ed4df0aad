package se.c2.business.entity.tree;

import javax.swing.tree.DefaultMutableTreeNode;

/** A folder of the asset tree; its user object is the folder name. */
public class XMTreeNode extends DefaultMutableTreeNode {
	private static final long serialVersionUID = 1L;

	private final int id;

	public XMTreeNode(int id, String name) {
		super(name);
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
