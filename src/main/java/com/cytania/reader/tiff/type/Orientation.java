package com.cytania.reader.tiff.type;

/**
 * TIFF Orientation (tag 274) values.
 */
public final class Orientation {
    public static final Orientation TOP_LEFT = new Orientation(1);
    public static final Orientation BOTTOM_LEFT = new Orientation(4);

    public final int value;

    /**
     * No valueOf here; only these two constants exist outside the class.
     */
    private Orientation(int value) {
        this.value = value;
    }
}
