/*
 * Turns 4-byte CMYK pixels into opaque packed RGB ints. Each colour is 255 minus its C, M or Y
 * sample minus K, clamped to 0..255. Stride, byte order, channel extraction and the RGB ColorModel
 * are inherited from RgbPixelConverter; only the int conversion and the two pixel readers are
 * replaced.
 */
package com.cytania.reader.eps;

import com.cytania.uio.RandomAccessInput;

class CmykPixelConverter extends RgbPixelConverter {
    private static String unsupportedOrderMessage;

    /**
     * Each pixel read touches four bytes from its start, so source must hold at least offset +
     * (width - 1) * bpp + 4 bytes.
     */
    public CmykPixelConverter(int bpp, int byteOrder) {
        super(bpp, byteOrder);
    }

    public int[] convert(int[] dest, int offset, byte[] source, int width) {
        // Results fill dest from index 0; offset applies only to source. A byteOrder that is
        // neither constant throws.
        if (byteOrder == RandomAccessInput.LITTLE_ENDIAN) {
            for (int i = 0; i < width; i++) {
                // The reader returns 0x00RRGGBB, and alpha 0xff is ORed in here so every pixel is
                // opaque.
                dest[i] = 0xff000000 | readIntLE(source, offset + i * bpp);
            }
        } else if (byteOrder == RandomAccessInput.BIG_ENDIAN) {
            for (int i = 0; i < width; i++) {
                dest[i] = 0xff000000 | readIntBE(source, offset + i * bpp);
            }
        } else throw new RuntimeException(unsupportedOrderMessage);
        return dest;
    }

    protected int readIntLE(byte[] buff, int offset) {
        int c = buff[offset] & 0xff;
        int m = buff[1 + offset] & 0xff;
        int y = buff[2 + offset] & 0xff;
        int k = buff[3 + offset] & 0xff;

        // Example: c = 40, k = 30 gives 185. c = 200, k = 100 gives -45, which is clamped to 0.
        int ro = 255 - c - k;
        int r = ro > 255 ? 255 : ro < 0 ? 0 : ro;
        int go = 255 - m - k;
        int g = go > 255 ? 255 : go < 0 ? 0 : go;
        int bo = 255 - y - k;
        int b = bo > 255 ? 255 : bo < 0 ? 0 : bo;
        // The colours are packed as 0x00RRGGBB. Adding instead of ORing is exact because each part
        // is 0..255 and the parts occupy separate bytes.
        return (r << 16) + (g << 8) + (b);
    }

    /**
     * Takes C, M, Y and K from the same offsets 0 to 3 as readIntLE and computes the same clamped
     * differences.
     */
    protected int readIntBE(byte[] buff, int offset) {
        int k = buff[offset + 3] & 0xff;
        int y = buff[2 + offset] & 0xff;
        int m = buff[1 + offset] & 0xff;
        int c = buff[offset] & 0xff;

        int ro = 255 - k - c;
        int r = ro > 255 ? 255 : ro < 0 ? 0 : ro;
        int go = 255 - m - k;
        int g = go > 255 ? 255 : go < 0 ? 0 : go;
        int bo = 255 - y - k;
        int b = bo > 255 ? 255 : bo < 0 ? 0 : bo;
        return (r << 16) + (g << 8) + (b);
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
                    mask = 108;
                    break;
                case 1:
                    mask = 117;
                    break;
                case 2:
                    mask = 87;
                    break;
                case 3:
                    mask = 95;
                    break;
                default:
                    mask = 38;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    static {
        // Assigned at class load; used as the message for an unsupported byte order.
        unsupportedOrderMessage = decode("");
    }
}
