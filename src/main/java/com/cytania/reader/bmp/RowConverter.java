package com.cytania.reader.bmp;

import com.cytania.uio.io.BitInputStream;

import java.awt.image.ColorModel;
import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Converts one row of BMP pixel data into ARGB pixels, written to rgb from off on.
 */
class RowConverter {

    /**
     * row must hold width pixels and rgb must have room for off + width. An index past the palette
     * throws.
     */
    static int[] convertIndexed(int[] rgb, int off, byte[] row, int width, short bits, int[] palette) throws IOException {
        BitInputStream in = new BitInputStream(new ByteArrayInputStream(row));
        in.setBitsToRead(bits);
        for (int x = 0; x < width; x++) {
            rgb[off + x] = palette[in.read()];
        }
        return rgb;
    }

    /**
     * Grey: the byte goes into all three colour bytes, with opaque alpha.
     */
    static int[] convert8(int[] rgb, int off, byte[] row, int width) {
        for (int x = 0; x < width; x++) {
            int v = row[x] & 0xFF;
            rgb[off + x] = 0xFF000000 | v << 16 | v << 8 | v;
        }
        return rgb;
    }

    /**
     * Each byte indexes the palette directly, so the palette must cover every index used.
     */
    static int[] convertPalette8(int[] rgb, int off, byte[] row, int width, int[] palette) {
        for (int x = 0; x < width; x++) {
            rgb[off + x] = palette[row[x] & 0xFF];
        }
        return rgb;
    }

    static int[] convert16(int[] rgb, int off, byte[] row, int width, ColorModel cm) {
        for (int x = 0, p = 0; x < width; x++, p += 2) {
            // Little-endian pixel, e.g. bytes 0x1F, 0x00 give 0x001F, pure blue in the 5-5-5
            // model.
            rgb[off + x] = cm.getRGB(row[p] & 0xFF | (row[p + 1] & 0xFF) << 8);
        }
        return rgb;
    }

    static int[] convert24(int[] rgb, int off, byte[] row, int width) {
        for (int x = 0, p = 0; x < width; x++, p += 3) {
            // Bytes are stored blue, green, red.
            rgb[off + x] = 0xFF000000 | (row[p + 2] & 0xFF) << 16 | (row[p + 1] & 0xFF) << 8 | row[p] & 0xFF;
        }
        return rgb;
    }

    static int[] convert32(int[] rgb, int off, byte[] row, int width) {
        for (int x = 0, p = 0; x < width; x++, p += 4) {
            // The fourth byte is ignored, and alpha is always opaque.
            rgb[off + x] = 0xFF000000 | (row[p + 2] & 0xFF) << 16 | (row[p + 1] & 0xFF) << 8 | row[p] & 0xFF;
        }
        return rgb;
    }

    static int[] convert32Masked(int[] rgb, int off, byte[] row, int width, ColorModel cm) {
        for (int x = 0, p = 0; x < width; x++, p += 4) {
            // The whole little-endian 32-bit value goes to the mask model.
            rgb[off + x] = cm.getRGB(row[p] & 0xFF | (row[p + 1] & 0xFF) << 8 | (row[p + 2] & 0xFF) << 16 | (row[p + 3] & 0xFF) << 24);
        }
        return rgb;
    }
}
