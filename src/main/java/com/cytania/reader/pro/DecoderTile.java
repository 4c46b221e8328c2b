package com.cytania.reader.pro;

import com.cytania.uio.ByteArray;
import com.cytania.uio.ByteArrayIO;

/**
 * One decoded row, its samples packed pixel by pixel in planes[0]: sample i of pixel x starts at bit
 * x * bitsPerPixel + the bits of the samples before it.
 */
public class DecoderTile implements DecoderTileI {

    ByteArray row;
    int[] bitsPerSample;
    int bitsPerPixel;

    public DecoderTile(byte[][] planes, int[] bitsPerSample, int bitsPerPixel, int width) {
        this.row = new ByteArray(planes[0]);
        this.bitsPerSample = bitsPerSample;
        this.bitsPerPixel = bitsPerPixel;
    }

    public int[] getPixel(int x, int y, int[] pixel) {
        if (pixel == null) {
            // A new array is made on each call when none is given; pass one in to reuse it.
            pixel = new int[bitsPerSample.length];
        }
        // y is ignored because the tile is one row. With 12 bits per pixel, x = 3 starts at bit
        // 36, which is byte 4, bit 4.
        int bit = x * bitsPerPixel;
        ByteArrayIO.seek(row, bit / 8, bit % 8);
        for (int i = 0; i < bitsPerSample.length; i++) {
            pixel[i] = ByteArrayIO.read(row, bitsPerSample[i]);
        }
        return pixel;
    }
}
