package com.cytania.reader.eps;

/**
 * A key that a parser.StreamParser looks for: its name is the text in the stream.
 */
public class VKey {
    /**
     * Comment and dictionary keys take the rest of their line as arguments; NO_ARGS keys take
     * none.
     */
    public static final KeyType KEY_TYPE_COMMENT = new KeyType("comment", true);
    public static final KeyType KEY_TYPE_DICTIONARY = new KeyType("dictionary", true);
    public static final KeyType KEY_TYPE_NO_ARGS = new KeyType("no args", false);

    public final String name;
    public final KeyType type;
    /**
     * keys of the block this key begins, the one that ends it first
     */
    VKey[] altKeys;

    public VKey(String name, KeyType type) {
        this.name = name;
        this.type = type;
    }
}
