package com.cytania.reader.jp2.marker;

/**
 * Declares only the static int controlFlag and no methods.
 */
public class JP2_MarkerFactory {
    /** opaque predicate of the obfuscator, always 0 */
    public static int controlFlag;
}
