/*
 * Base for steps that read from a source TileInfo and write into a target tile through
 * processTile. Subclasses query the channel count and names from the source's ColorInfo. setSource
 * lets the source change only to one with the same color space code.
 */
package com.cytania.reader.pro;

import java.io.IOException;

public abstract class TileProcessor {
    /**
     * C_RED, C_GREEN and C_BLUE sum to 1.0, so weighting three channels in 0 to 255 with them
     * stays within 0 to 255.
     */
    public static final float C_RED = 0.2989f;

    public static final float C_GREEN = 0.5866f;

    public static final float C_BLUE = 0.1145f;

    public static final float V_RED = 0.71316504f;

    public static final float V_BLUE = 0.56465274f;

    /** opaque predicate of the obfuscator, always false */
    public static boolean enabled;

    protected TileInfo source;
    protected int colorSpace;

    private static String message = decode("", new int[]{104, 70, 38, 74, 61});

    /** Restores a message string stored in XOR-masked form. */
    private static String decode(String masked, int[] key) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % key.length]);
        }
        return new String(chars).intern();
    }
    
    protected int getColorCount() {
        return source.colorInfo.getSamplesPerPixel();
    }
    
    protected String getChannelName(int channel) {
        return source.colorInfo.getColorNames()[channel];
    }
    

    public TileProcessor(TileInfo source) {
        this.source = source;
    }

    public TileInfo getSource() {
        return source;
    }

    /**
     * When no source is set, the new one is accepted without a check. Afterwards, a source with a
     * different color space code throws an IllegalArgumentException, and the old source stays in
     * place.
     */
    public void setSource(TileInfo source) {
        if(this.source != null) {
            if(this.source.colorInfo.getColorSpace() != source.colorInfo.getColorSpace()) {
                throw new IllegalArgumentException(message);
            }
        }
        this.source = source;
    }

    public abstract void processTile(TileInfo target) throws IOException;
}
