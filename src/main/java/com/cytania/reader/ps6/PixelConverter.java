package com.cytania.reader.ps6;

/**
 * Converts one row of planar samples (one byte[] per channel) into ARGB pixels.
 */
public interface PixelConverter {
    /**
     * @param out    ARGB target
     * @param offset index of the first sample in each plane
     * @param planes one byte[] per channel
     * @param length number of pixels
     * @return out
     */
    int[] convert(int[] out, int offset, Object[] planes, int length);
}
