/*
 * Reads interleaved 16-bit RGB samples and turns them into ARGB pixels or single channels. Pixels
 * start at byte toIndex and sit bpp bytes apart, and channel k is 2*k bytes into a pixel. Every
 * read honours the byte order given to the constructor. Pixel and byte-channel output compress
 * each sample to 8 bits with a square root. The short-channel output keeps the raw 16-bit value.
 */
package com.cytania.reader.eps;

import com.cytania.uio.RandomAccessInput;

import java.awt.image.ColorModel;

class GammaRgbConverter extends AbstractPixelConverter {
    /**
     * Compared with the RandomAccessInput endian constants. Both convert methods throw for any
     * other value, while getChannel treats anything not little-endian as big-endian.
     */
    protected int byteOrder;

    /**
     * Byte stride between consecutive pixels in data; it must be at least 6 for the three samples
     * read per pixel.
     */
    protected int bpp;

    public GammaRgbConverter(int bpp, int byteOrder) {
        this.bpp = bpp;
        this.byteOrder = byteOrder;
    }

    protected long getOriginalChannel() {
        return 7L;
    }

    public int[] convert(int[] out, int toIndex, byte[] data, int size) {
        if (byteOrder == RandomAccessInput.LITTLE_ENDIAN)
            for (int i = 0; i < size; i++) {
                int offset = toIndex + i * bpp;
                // Red is read at the offset, green at +2 and blue at +4. Each root is at most 255,
                // so the shifted parts never overlap and + behaves like |; a pixel of three 0xFFFF
                // samples gives 0xFFFFFFFF.
                out[i] = 0xff000000
                        | ((((int) Math.sqrt(readShortLE(data, offset))) << 16)
                        +
                        (((int) Math.sqrt(readShortLE(data, offset + 2))) << 8)
                        + ((int) Math.sqrt(readShortLE(data, offset + 4))));
            }
        else if (byteOrder == RandomAccessInput.BIG_ENDIAN)
            for (int i = 0; i < size; i++) {
                int offset = toIndex + i * bpp;
                out[i] =
                        0xff000000
                                | ((((int) Math.sqrt(readShortBE(data, offset))) << 16)
                                +
                                (((int) Math.sqrt(readShortBE(data, offset + 2))) << 8)
                                + ((int) Math.sqrt(readShortBE(data, offset + 4))));
            }
        else
            throw new RuntimeException("");
        return out;
    }

    public byte[] convert(byte[] out, int toIndex, byte[] data, int size) {
        throw new InternalError();
    }

    public byte[] getChannel(byte[] out, int toIndex, byte[] data, int size,
                             long channel) {
        // Each step of the parent's channel index moves two bytes into the pixel.
        int channelIndex = channelIndex(channel);
        if (byteOrder == RandomAccessInput.LITTLE_ENDIAN)
            for (int i = 0; i < size; i++) {
                int offset = toIndex + i * bpp + channelIndex * 2;
                // Roots of 128..255 land in the byte with their bit pattern intact, though Java
                // shows them as negative.
                out[i] = (byte) Math.sqrt(readShortLE(data, offset));
            }
        else
            for (int i = 0; i < size; i++) {
                int offset = toIndex + i * bpp + channelIndex * 2;
                out[i] = (byte) Math.sqrt(readShortBE(data, offset));
            }
        return out;
    }

    public short[] getChannel(short[] out, int toIndex, byte[] data, int size,
                              long channel) {
        int channelIndex = channelIndex(channel);
        if (byteOrder == RandomAccessInput.LITTLE_ENDIAN)
            for (int i = 0; i < size; i++) {
                int offset = toIndex + i * bpp + channelIndex * 2;
                // The raw sample is not square-rooted; samples above 32767 show as negative
                // shorts.
                out[i] = (short) (readShortLE(data, offset) & 0xffff);
            }
        else
            for (int i = 0; i < size; i++) {
                int offset = toIndex + i * bpp + channelIndex * 2;
                out[i] = (short) (readShortBE(data, offset) & 0xffff);
            }
        return out;
    }

    protected int readShortBE(byte[] b, int offset) {
        // Masking each byte with 0xff stops sign extension. For example, the bytes 0x12, 0x34 give
        // 0x1234 here.
        return ((b[offset] & 0xff) << 8) + (b[offset + 1] & 0xff);
    }

    protected int readShortLE(byte[] b, int offset) {
        // The same bytes 0x12, 0x34 give 0x3412 here.
        return ((b[offset + 1] & 0xff) << 8) + (b[offset] & 0xff);
    }

    public ColorModel createColorModel() {
        // Matches the 0xAARRGGBB layout that convert writes.
        return ColorModel.getRGBdefault();
    }
}
