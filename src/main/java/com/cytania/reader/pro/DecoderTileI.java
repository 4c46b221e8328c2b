package com.cytania.reader.pro;

/**
 * A decoded tile whose pixels can be read one by one.
 */
public interface DecoderTileI {

    /**
     * @param pixel array to fill, or null for a new one
     * @return the samples of the pixel, one per channel
     */
    int[] getPixel(int x, int y, int[] pixel);
}
