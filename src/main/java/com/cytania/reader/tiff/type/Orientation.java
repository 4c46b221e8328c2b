package com.cytania.reader.tiff.type;

/**
 * TIFF Orientation (tag 274) values.
 */
public final class Orientation {
    public static final Orientation TOP_LEFT = new Orientation(1);
    public static final Orientation BOTTOM_LEFT = new Orientation(4);

    private static final Orientation[] values = {TOP_LEFT, BOTTOM_LEFT};

    public final int value;

    private Orientation(int value) {
        this.value = value;
    }

    /**
     * @return the constant of the value, or a new instance for a value without constant
     */
    public static Orientation valueOf(int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].value == value) {
                return values[i];
            }
        }
        return new Orientation(value);
    }
}
