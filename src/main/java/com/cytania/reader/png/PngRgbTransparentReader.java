/*
 * Decodes truecolor PNG samples without an alpha channel at 8 or 16 bits per sample, producing
 * either ARGB pixels or one gray byte per pixel. Alpha comes from the transparency chunk looked up
 * by the base class when that chunk is present, and is otherwise 255 (opaque). Other depths throw,
 * and the default ARGB color model matches the packing that readPixel produces.
 */
package com.cytania.reader.png;

import java.awt.image.ColorModel;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implements reading of RGB images with optional transparency
 */
class PngRgbTransparentReader extends PngLineReader {

    // scrambled string constant
    static {
        // Characters are XORed with a key picked by position modulo 5, and the interned result
        // prefixes the unsupported-depth message.
        char[] charArray = "".toCharArray();
        int i = 0;
        while (i < charArray.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 24;
                    break;
            }
            charArray[i] = (char) (charArray[i] ^ key);
            i++;
        }
        errorPrefix = new String(charArray).intern();
    }

    public PngRgbTransparentReader(PngReader reader) {
        super(reader);
    }

    @Override
    public int readPixel(InputStream is) throws IOException {
        int r, g, b, a = 255;

        final int bps = reader.getBPS();
        switch (bps) {
            case 8:
                r = is.read() & 0xff;
                g = is.read() & 0xff;
                b = is.read() & 0xff;
                if (transparency != null) {
                    a = transparency.getAlpha(r, g, b);
                }
                return (a << 24 | r << 16 | g << 8 | b);
            case 16:
                // Two bytes form each 16-bit sample, first byte high, so 0x12 then 0x34 gives
                // 0x1234, and the transparency lookup receives these full values.
                r = (is.read() & 0xff) << 8 | is.read() & 0xff;
                g = (is.read() & 0xff) << 8 | is.read() & 0xff;
                b = (is.read() & 0xff) << 8 | is.read() & 0xff;
                if (transparency != null) {
                    a = transparency.getAlpha(r, g, b);
                }
                // Only the high byte of each sample survives: r 0x1234 becomes 0x120000, g's high
                // byte stays in bits 8 to 15, and b's moves down to bits 0 to 7.
                return (a << 24 | (r & 0xff00) << 8 | (g & 0xff00) << 0 | (b & 0xff00) >> 8);
            default:
                throw new IllegalArgumentException(errorPrefix + bps);
        }
    }

    public void readLine(InputStream is, byte[] line, int w, boolean bytePerSample) throws IOException {
        int r, g, b;

        final int bps = reader.getBPS();
        switch (bps) {
            case 8:
                for (int i = 0; i < w; i++) {
                    r = is.read() & 0xff;
                    g = is.read() & 0xff;
                    b = is.read() & 0xff;

                    line[i] = toLuma(r, g, b);
                }
                break;
            case 16:
                for (int i = 0; i < w; i++) {
                    // Here the low byte of each sample is read and discarded rather than combined,
                    // so toLuma sees 0 to 255 values just as in the 8-bit case.
                    r = is.read() & 0xff;
                    is.read();
                    g = is.read() & 0xff;
                    is.read();
                    b = is.read() & 0xff;
                    is.read();
                    line[i] = toLuma(r, g, b);
                }
                break;
            default:
                throw new IllegalArgumentException(errorPrefix + bps);
        }
    }

    public ColorModel getColorModel() {
        return ColorModel.getRGBdefault();
    }
    private static String errorPrefix;
}
