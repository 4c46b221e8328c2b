package com.cytania.reader.eps;

/**
 * A key of EPSConstants; each one is listed in EPSConstants.keyTable.
 */
class EpsKey extends VKey {
    EpsKey(String name, KeyType type) {
        super(name, type);
        // Every key adds itself to keyTable when it is built.
        EPSConstants.keyTable.put(this, name);
    }

    /**
     * @param end key that ends the block this key begins
     */
    EpsKey(String name, KeyType type, VKey end) {
        this(name, type);
        altKeys = new VKey[]{end};
    }

    /**
     * @param alt keys of the block this key begins
     * @param end index of the key in alt that ends the block (0 in every caller, as in altKeys)
     */
    EpsKey(String name, KeyType type, VKey[] alt, int end) {
        // end is not used: the key that ends the block must be first in alt.
        this(name, type);
        altKeys = alt;
    }
}
