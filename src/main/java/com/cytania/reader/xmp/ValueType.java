package com.cytania.reader.xmp;

/**
 * Value type of an XMP property.
 */
public class ValueType {
    /**
     * No equals override, so a ValueType matches only itself. Each constant exists once, while
     * ClosedChoice and Seq objects are new for each property.
     */
    public static final ValueType TEXT = new ValueType();
    public static final ValueType INTEGER = new ValueType();
    public static final ValueType RATIONAL = new ValueType();
    public static final ValueType DATE = new ValueType();
    public static final ValueType LANG_ALT = new ValueType();
    public static final ValueType OECF_SFR = new ValueType();
    public static final ValueType FLASH = new ValueType();
    public static final ValueType CFA_PATTERN = new ValueType();
    public static final ValueType DEVICE_SETTINGS = new ValueType();
    public static final ValueType GPS_COORDINATE = new ValueType();

    /**
     * A value of the base type taken from a closed list of choices.
     */
    public static class ClosedChoice extends ValueType {
        public ClosedChoice(ValueType type) {
        }

        /**
         * Returns this, so that choices can be chained.
         */
        public ClosedChoice addChoice(String value, String description) {
            return this;
        }
    }

    /**
     * An ordered array of values of the base type.
     */
    public static class Seq extends ValueType {
        public Seq(ValueType type) {
        }
    }
}
