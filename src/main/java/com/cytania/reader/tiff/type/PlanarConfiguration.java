package com.cytania.reader.tiff.type;

/**
 * TIFF PlanarConfiguration (tag 284) values.
 */
public final class PlanarConfiguration {
    public static final PlanarConfiguration PC_FORMAT_CHUNKY = new PlanarConfiguration(1);

    public final int value;

    /**
     * No valueOf; PC_FORMAT_CHUNKY is the only instance outside this class.
     */
    private PlanarConfiguration(int value) {
        this.value = value;
    }
}
