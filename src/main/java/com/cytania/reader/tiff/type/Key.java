package com.cytania.reader.tiff.type;

/**
 * Property keys of a strip blob.
 */
public final class Key {
    public static final Key COMPRESSION = new Key();

    /**
     * Private constructor: the constants are told apart by identity only.
     */
    private Key() {
    }
}
