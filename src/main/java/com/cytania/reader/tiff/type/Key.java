package com.cytania.reader.tiff.type;

/**
 * Property keys of a strip blob, by TIFF tag.
 */
public final class Key {
    public static final Key COMPRESSION = new Key(259);

    public final int value;

    private Key(int value) {
        this.value = value;
    }
}
