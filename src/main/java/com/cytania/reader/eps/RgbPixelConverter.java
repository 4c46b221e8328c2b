/*
 * Turns interleaved RGB or RGBA bytes with a pixel stride of bpp into packed ARGB ints for the
 * default RGB ColorModel, or copies one sample per pixel into bytes. The native mask is 7, so
 * setConvertToRGB leaves destinationChannel at 7 either way. convert(byte[]) extracts the channel
 * in destinationChannel, so 7 or the initial 0 makes channelIndex throw unless
 * setDestinationChannel first stores a single flag.
 */
package com.cytania.reader.eps;

import com.cytania.uio.RandomAccessInput;

import java.awt.image.ColorModel;

class RgbPixelConverter extends AbstractPixelConverter {
    /**
     * Byte stride between pixels. A bpp of 4 takes the fourth byte as alpha; any other value reads
     * three bytes and forces alpha to 0xff.
     */
    protected int bpp;
    protected int byteOrder;
    private static String unsupportedOrderMessage;

    public RgbPixelConverter(int bpp, int byteOrder) {
        this.bpp = bpp;
        this.byteOrder = byteOrder;
    }

    protected long getOriginalChannel() {
        return 7L;
    }

    protected ColorModel createColorModel() {
        return ColorModel.getRGBdefault();
    }

    /**
     * Output fills dest from index 0; offset is only the start position in source.
     */
    public int[] convert(int[] dest, int offset, byte[] source, int width) {
        if (byteOrder == RandomAccessInput.LITTLE_ENDIAN) {
            for (int i = 0; i < width; i++) {
                dest[i] = readIntLE(source, offset + i * bpp);
            }
        } else if (byteOrder == RandomAccessInput.BIG_ENDIAN) {
            for (int i = 0; i < width; i++) {
                dest[i] = readIntBE(source, offset + i * bpp);
            }
        } else throw new RuntimeException(unsupportedOrderMessage);
        return dest;
    }

    public byte[] convert(byte[] dest, int offset, byte[] source, int width) {
        return getChannel(dest, offset, source, width, destinationChannel);
    }

    protected int readIntLE(byte[] buff, int offset) {
        // For bpp 4, bytes R, G, B, A at offsets 0 to 3 move A to the top byte. Bytes 10, 20, 30,
        // 40 give 0x280A141E.
        if (bpp == 4) {
            return ((buff[offset] & 0xff) << 16) |
                    ((buff[1 + offset] & 0xff) << 8) |
                    ((buff[2 + offset] & 0xff)) |
                    ((buff[3 + offset] & 0xff) << 24);
        } else {
            return 0xff000000 | (((buff[offset] & 0xff) << 16) +
                    ((buff[1 + offset] & 0xff) << 8) + ((buff[2 + offset] & 0xff)));
        }
    }

    /**
     * Uses the same byte positions as readIntLE, so both orders produce the same value.
     */
    protected int readIntBE(byte[] buff, int offset) {
        if (bpp == 4) {
            return ((buff[3 + offset] & 0xff) << 24) |
                    ((buff[offset] & 0xff) << 16) |
                    ((buff[1 + offset] & 0xff) << 8) |
                    ((buff[2 + offset] & 0xff));
        } else {
            // Three samples 255, 128, 0 give 0xFFFF8000.
            return 0xff000000 | (((buff[offset] & 0xff) << 16) +
                    ((buff[1 + offset] & 0xff) << 8) + ((buff[2 + offset] & 0xff)));
        }
    }

    /**
     * With channel 2 (index 1), bpp 3 and offset 0, this copies source[1], source[4], source[7]
     * and so on into dest from index 0.
     */
    public byte[] getChannel(byte[] dest, int offset, byte[] source, int width, long channel) {
        int index = channelIndex(channel);
        for (int i = 0; i < width; i++) {
            dest[i] = (source[offset + i * bpp + index]);
        }
        return dest;
    }

    public short[] getChannel(short[] dest, int offset, byte[] source, int width, long channel) {
        // 16-bit extraction is not handled here; every call throws InternalError.
        throw new InternalError();
    }

    /**
     * Returns the default RGB model directly, so the base class's lazy cache is not consulted
     * through this method.
     */
    public ColorModel getColorModel() {
        return ColorModel.getRGBdefault();
    }

    // strings are stored masked and unmasked when the class is loaded
    private static String decode(String s) {
        // XORs each char with one of five values chosen by position modulo 5, then interns the
        // result.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 107;
                    break;
                case 1:
                    mask = 71;
                    break;
                case 2:
                    mask = 55;
                    break;
                case 3:
                    mask = 43;
                    break;
                default:
                    mask = 97;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    static {
        // Assigned when the class loads; thrown as the message when byteOrder matches neither
        // constant.
        unsupportedOrderMessage = decode("");
    }
}
