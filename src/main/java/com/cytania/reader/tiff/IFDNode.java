/*
 * Mirrors an ImageFileDirectory and its nested sub-directories as a JTree branch whose children
 * are built once in create.
 */
package com.cytania.reader.tiff;

import com.cytania.util.Vector;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;

public class IFDNode implements TreeNode {
	Vector children = new Vector(); // of IFDNode|IFDEntryNode
	IFDNode parent;
	private static String[] labels = { "", "" };

	/**
	 * Recurses into each sub-directory before adding entry leaves, so sub-directories take the
	 * lowest child indices; two sub-IFDs and three entries give indices 0 and 1 to the directories
	 * and 2 to 4 to the entries.
	 */
	public static IFDNode create(final ImageFileDirectory ifd, final IFDNode parent) {
		IFDNode node = new IFDNode();
		node.parent = parent;
		for (int i = 0; i < ifd.subIFDs.size(); i++) {
			ImageFileDirectory childIFD = (ImageFileDirectory) ifd.subIFDs.elementAt(i);
			node.children.add(create(childIFD, node));
		}

		for (int i = 0; i < ifd.getEntryCount(); i++) {
			IFDEntry entry = ifd.getEntryAt(i);
			node.children.add(IFDEntryNode.create(entry, node));
		}
		return node;
	}

	IFDNode() {
	}

	public Enumeration children() {
		return children.elements();
	}

	public boolean getAllowsChildren() {
		return true;
	}

	public TreeNode getChildAt(final int index) {
		return (TreeNode) children.elementAt(index);
	}

	public int getChildCount() {
		return children.size();
	}

	public int getIndex(final TreeNode node) {
		return children.indexOf(node);
	}

	public TreeNode getParent() {
		return parent;
	}

	public boolean isLeaf() {
		return false;
	}

	/**
	 * A nested node is labelled by its position in its parent, which for a sub-directory equals
	 * its sub-IFD index; the root, having no parent, uses the second label.
	 */
	public String toString() {
		if (parent != null) {
			return labels[0] + parent.getIndex(this);
		}
		return labels[1];
	}
}
