package com.cytania.reader.tiff.type;

/**
 * TIFF ResolutionUnit (tag 296) values.
 */
public final class ResolutionUnit {
    public static final ResolutionUnit INCHES = new ResolutionUnit(2);

    private static final ResolutionUnit[] values = {INCHES};

    public final int value;

    private ResolutionUnit(int value) {
        this.value = value;
    }

    /**
     * @return the constant of the value, or a new instance for a value without constant
     */
    public static ResolutionUnit valueOf(int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].value == value) {
                return values[i];
            }
        }
        // Other values, such as 3, get a new instance each call, and these are not == to each
        // other.
        return new ResolutionUnit(value);
    }
}
