package com.cytania.reader.tiff.type;

/**
 * TIFF PlanarConfiguration (tag 284) values.
 */
public final class PlanarConfiguration {
    public static final PlanarConfiguration PC_FORMAT_CHUNKY = new PlanarConfiguration(1);

    private static final PlanarConfiguration[] values = {PC_FORMAT_CHUNKY};

    public final int value;

    private PlanarConfiguration(int value) {
        this.value = value;
    }

    /**
     * @return the constant of the value, or a new instance for a value without constant
     */
    public static PlanarConfiguration valueOf(int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].value == value) {
                return values[i];
            }
        }
        return new PlanarConfiguration(value);
    }
}
