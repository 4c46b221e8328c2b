/*
 * Wraps one directory entry as a childless JTree leaf whose label is the entry's name followed by
 * its value text.
 */
package com.cytania.reader.tiff;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;

/**
 * For build tree to display IFD in JTree
 */
public class IFDEntryNode implements TreeNode {
	int tag;
	String name;
	String value;
	IFDNode parent;

	private static String separator = "";

	/**
	 * Copies the tag, name and value text at creation, so later changes to the entry do not show
	 * in the tree.
	 */
	public static IFDEntryNode create(final IFDEntry entry, final IFDNode parent) {
		IFDEntryNode node = new IFDEntryNode();
		node.tag = entry.tag;
		node.name = entry.getEntryMeta().getName();
		node.value = entry.toString();
		node.parent = parent;
		return node;
	}

	/**
	 * Private, so nodes are made only through create.
	 */
	private IFDEntryNode() {
	}

	public TreeNode getChildAt(final int childIndex) {
		return null;
	}

	public int getChildCount() {
		return 0;
	}

	public TreeNode getParent() {
		return parent;
	}

	public int getIndex(final TreeNode node) {
		return -1;
	}

	public boolean getAllowsChildren() {
		return false;
	}

	public boolean isLeaf() {
		return true;
	}

	public Enumeration children() {
		return IFDHelper.EMPTY_ENUMERATION;
	}

	public String toString() {
		return name + separator + value;
	}
}
