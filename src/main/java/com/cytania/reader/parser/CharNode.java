package com.cytania.reader.parser;

import com.cytania.reader.eps.VKey;
import com.cytania.util.Stack;

/**
 * Node of the tree of key names: the path from the root spells the chars read so far.
 */
public class CharNode {
    char c;
    /**
     * the root of the tree (null for the root itself)
     */
    CharNode root;
    /**
     * Searched one by one by char; a node never holds two children for the same char, because add
     * reuses an existing one.
     */
    protected Stack children = new Stack();
    /**
     * key whose name ends here
     */
    VKey key;

    public CharNode(char c, CharNode root) {
        this.c = c;
        this.root = root;
    }

    /**
     * @return the child for c, made if there is none
     */
    public CharNode add(char c) {
        int i = getIndex(c);
        if (i >= 0) {
            return (CharNode) children.elementAt(i);
        }
        // Every node but the root points at the tree's root: a child of the root gets this, and
        // deeper nodes pass it on.
        CharNode node = new CharNode(c, root != null ? root : this);
        children.add(node);
        return node;
    }

    /**
     * @return index of the child for c, -1 if there is none
     */
    public int getIndex(char c) {
        for (int i = 0; i < children.getCount(); i++) {
            if (((CharNode) children.elementAt(i)).c == c) {
                return i;
            }
        }
        return -1;
    }
}
