/*
 * Expands packed 1-bit samples into ARGB pixels, most significant bit first, with a set bit giving
 * black and a clear bit white.
 */
package com.cytania.reader.eps;

public class MonochromeConverter implements PixelConverter {
    int blackArgb = 0xff000000;

    int whiteArgb = 0xffffffff;

    static int[] bitMasks = {1, 2, 4, 8, 16, 32, 64, 128};

    public MonochromeConverter() {
    }

    public int[] convert(int[] out, int toIndex, Object[] rawData, int size) {
        byte[] data = (byte[]) rawData[0];
        // Fills the whole out array regardless of size. It uses one data byte per eight pixels,
        // starting at data[toIndex].
        for (int i = 0; i < out.length; i += 8) {
            int cd = data[toIndex + i / 8] & 0xff;
            for (int j = 0; j < 8; j++) {
                // Skips the unused low bits of the last byte when out.length is not a multiple of
                // 8.
                if (i + j < out.length)
                    out[i + j] = ((cd & bitMasks[7 - j]) != 0 ? blackArgb
                            : whiteArgb);
            }
        }
        return out;
    }
}
