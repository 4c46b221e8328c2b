package com.cytania.reader.png.chunk;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * Transparency: one alpha per palette entry, or the one grey or RGB value that is transparent.
 */
public class tRNSchunk extends AbstractChunk {
    public static final String NAME = "tRNS";
    public static final int TYPE = name2int(NAME);
    /**
     * colour type of the image (IHDR)
     */
    final int colorType;

    public tRNSchunk(RandomAccessInput in, long offset, int length, int colorType) throws IOException {
        super(TYPE, in, offset, length);
        this.colorType = colorType;
    }

    /**
     * @param r red, grey or palette index, in the sample depth of the image
     * @return alpha, 0..255
     */
    public int getAlpha(int r, int g, int b) {
        switch (colorType) {
            case 3:
                // Palette entries beyond the chunk's length are opaque.
                return r < length ? data[r] & 0xff : 255;
            case 0:
                // Rewinds the cursor, because readShort advances p on every call.
                p = 0;
                return r == readShort() ? 0 : 255;
            default:
                p = 0;
                // Every colour type other than 3 and 0 compares three 16-bit values; the
                // comparisons stop at the first mismatch.
                return r == readShort() && g == readShort() && b == readShort() ? 0 : 255;
        }
    }
}
