/*
 * Decodes RGBA PNG samples at 8 or 16 bits per sample into packed ARGB pixels or into one gray
 * byte per pixel, and any other depth throws. At 16 bits only the first, most significant byte of
 * each sample is used. The gray path reads alpha but leaves it out of the luma, and the default
 * ARGB color model matches the pixel packing.
 */
package com.cytania.reader.png;

import java.awt.image.ColorModel;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implements reading of RGBA images
 */
class PngRgbaReader extends PngLineReader {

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
                    key = 118;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 79;
                    break;
            }
            charArray[i] = (char) (charArray[i] ^ key);
            i++;
        }
        errorPrefix = new String(charArray).intern();
    }

    public PngRgbaReader(PngReader reader) {
        super(reader);
    }

    @Override
    public int readPixel(InputStream is) throws IOException {
        int r, g, b, a;

        final int bps = reader.getBPS();
        switch (bps) {
            case 8:
                r = is.read() & 0xff;
                g = is.read() & 0xff;
                b = is.read() & 0xff;
                a = is.read() & 0xff;
                return (a << 24 | r << 16 | g << 8 | b);
            case 16:
                // Each sample's high byte is kept and the following low byte skipped, giving the
                // same 8-bit ARGB packing as the case above.
                r = is.read() & 0xff;
                is.read();
                g = is.read() & 0xff;
                is.read();
                b = is.read() & 0xff;
                is.read();
                a = is.read() & 0xff;
                is.read();
                return (a << 24 | r << 16 | g << 8 | b);
            default:
                throw new IllegalArgumentException(errorPrefix + bps);
        }
    }

    public void readLine(InputStream is, byte[] line, int w, boolean bytePerSample) throws IOException {
        int r, g, b;
        final int bps = reader.getBPS();
        switch (bps) {
            case 8:
                // One gray byte is produced for each element of line, consuming four stream bytes
                // per pixel and discarding the alpha byte.
                for (int x = 0; x < line.length; x++) {
                    r = is.read() & 0xff;
                    g = is.read() & 0xff;
                    b = is.read() & 0xff;
                    is.read();
                    line[x] = toLuma(r, g, b);
                }
                break;
            case 16:
                for (int x = 0; x < line.length; x++) {
                    r = is.read() & 0xff;
                    is.read();
                    g = is.read() & 0xff;
                    is.read();
                    b = is.read() & 0xff;
                    is.read();
                    // The two alpha bytes are read only so that the stream lines up on the next
                    // pixel.
                    is.read();
                    is.read();
                    line[x] = toLuma(r, g, b);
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
