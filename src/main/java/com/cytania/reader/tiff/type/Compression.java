package com.cytania.reader.tiff.type;

/**
 * TIFF Compression (tag 259) values.
 */
public final class Compression {
    public static final Compression UNCOMPRESSED = new Compression(1);
    public static final Compression JPEG = new Compression(7);

    /**
     * valueOf searches only this array, so a new constant must be listed here too.
     */
    private static final Compression[] values = {UNCOMPRESSED, JPEG};

    public final int value;

    private Compression(int value) {
        this.value = value;
    }

    /**
     * @return the constant of the value, or a new instance for a value without constant
     */
    public static Compression valueOf(int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].value == value) {
                return values[i];
            }
        }
        // Unknown values get a new instance on each call; compare by value, not ==.
        return new Compression(value);
    }
}
