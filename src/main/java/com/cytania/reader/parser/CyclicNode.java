/*
 * A trie node that loops back to itself: it adds itself to its own children, and getIndex maps any
 * character in chars to 0 without consulting CharNode. getChildCount counts chars plus the real
 * children.
 */
package com.cytania.reader.parser;

public class CyclicNode extends CharNode {
    char[] chars;
    char symbol;

    public CyclicNode(char[] chars, CharNode root) {
        this(chars, ' ', root);
    }

    CharList childChars = new CharList();

    public CyclicNode(char[] chars, char symbol, CharNode root) {
        super('\uffff', root);
        this.chars = chars;
        this.symbol = symbol;
        children.add(this);
        add(symbol);
    }

    public int getChildCount() {
        return chars.length + children.getCount();
    }

    public int getIndex(char o) {
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == o) {
                return 0;
            }
        }
        return super.getIndex(o);
    }
}
