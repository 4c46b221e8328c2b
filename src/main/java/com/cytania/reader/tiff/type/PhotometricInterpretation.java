package com.cytania.reader.tiff.type;

/**
 * TIFF PhotometricInterpretation (tag 262) values.
 */
public final class PhotometricInterpretation {
    public static final PhotometricInterpretation PI_WHITE_IS_ZERO = new PhotometricInterpretation(0);
    public static final PhotometricInterpretation PI_BLACK_IS_ZERO = new PhotometricInterpretation(1);
    public static final PhotometricInterpretation PI_RGB = new PhotometricInterpretation(2);
    public static final PhotometricInterpretation PI_CMYK = new PhotometricInterpretation(5);
    public static final PhotometricInterpretation PI_YCBCR = new PhotometricInterpretation(6);
    public static final PhotometricInterpretation PI_CFA = new PhotometricInterpretation(32803);

    /**
     * valueOf returns only constants listed here; a constant left out would never come back from
     * valueOf.
     */
    private static final PhotometricInterpretation[] values = {PI_WHITE_IS_ZERO, PI_BLACK_IS_ZERO, PI_RGB, PI_CMYK, PI_YCBCR, PI_CFA};

    public final int value;

    private PhotometricInterpretation(int value) {
        this.value = value;
    }

    /**
     * @return the constant of the value, or a new instance for a value without constant
     */
    public static PhotometricInterpretation valueOf(int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].value == value) {
                return values[i];
            }
        }
        // A value without a constant, e.g. 3, gets a new instance per call. Two results for 3 are
        // not ==, so compare the value field.
        return new PhotometricInterpretation(value);
    }
}
