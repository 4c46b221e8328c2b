/*
 * Turns 16-bit gray samples into opaque ARGB pixels. Each sample is read in the byte order set at
 * construction and reduced to one byte by an integer square root. That byte is copied into red,
 * green and blue. The parent's stride, byte order and short readers are reused.
 */
package com.cytania.reader.eps;

import com.cytania.uio.RandomAccessInput;

/**
 * Extends GammaRgbConverter class for gray images.
 */
class GammaGrayConverter extends GammaRgbConverter {

    public GammaGrayConverter(int bpp, int byteOrder) {
        super(bpp, byteOrder);
    }

    public int[] convert(int[] out, int toIndex, byte[] data, int size) {
        if (byteOrder == RandomAccessInput.LITTLE_ENDIAN)
            for (int i = 0; i < size; i++) {
                int offset = toIndex + i * bpp;
                // The square root maps 0..65535 onto 0..255, so the result fits one byte. For
                // example, 16384 gives 128 and 65535 gives 255.
                int gray = (int) Math.sqrt(readShortLE(data, offset));
                out[i] = (0xff000000) + ((gray << 16) & 0x00ff0000)
                        + ((gray << 8) & 0x0000ff00) + (gray & 0x000000ff);
            }
        else if (byteOrder == RandomAccessInput.BIG_ENDIAN)
            for (int i = 0; i < size; i++) {
                int offset = toIndex + i * bpp;
                int gray = (int) Math.sqrt(readShortBE(data, offset));
                out[i] = (0xff000000) + ((gray << 16) & 0x00ff0000)
                        + ((gray << 8) & 0x0000ff00) + (gray & 0x000000ff);
            }
        else
            throw new RuntimeException("");
        return out;
    }
}
