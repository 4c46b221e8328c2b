package com.cytania.reader.parser;

import com.cytania.reader.eps.VKey;

/**
 * The keys a StreamParser knows, as a tree of their names, and the key whose entry is being read.
 */
class KeyDictionary {
    /**
     * Its char is never compared: matching starts from its children.
     */
    CharNode root = new CharNode('\0', null);
    private VKey key;
    private long keyOffset;

    /**
     * A key with an empty name ends at the root, which is never reached: it is never found.
     */
    void put(VKey key) {
        CharNode node = root;
        for (int i = 0; i < key.name.length(); i++) {
            node = node.add(key.name.charAt(i));
        }
        // A later key with the same name replaces the earlier one at this node.
        node.key = key;
    }

    /**
     * The key was found at offset: the next entry is its one.
     */
    void addKey(VKey key, long offset) {
        this.key = key;
        keyOffset = offset;
    }

    /**
     * @param words the arguments of the last key added
     * @param end   offset after them
     */
    Entry getEntry(ICharSequence[] words, long end) {
        // Uses the last key given to addKey; before any, key is null and keyOffset 0.
        return new Entry(key, keyOffset, end, new Arguments(words));
    }
}
