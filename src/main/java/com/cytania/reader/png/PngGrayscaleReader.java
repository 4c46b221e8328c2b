/*
 * Decodes grayscale-with-alpha PNG samples at 8 or 16 bits per sample, either as packed ARGB
 * pixels or as one gray byte per pixel with alpha dropped. Both read paths ask the shared reader
 * for the bit depth on each call, throw for any other depth, and cut 16-bit samples to their high
 * byte. getColorModel builds an indexed gray palette for those bytes once and caches it in the
 * inherited colorModel field.
 */
package com.cytania.reader.png;

import com.cytania.uio.io.BitInputStream;
import com.cytania.uio.io.BitOutputStream;
import com.cytania.uio.io.ByteArrayOutputStream2;

import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implements reading of grayscale images with alpha
 */
class PngGrayscaleReader extends PngLineReader {

    // scrambled string constant
    static {
        // Each character is XORed with a key chosen by its position modulo 5, and the interned
        // result becomes the prefix of the unsupported-depth messages below.
        char[] charArray = "".toCharArray();
        int i = 0;
        while (i < charArray.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 125;
                    break;
            }
            charArray[i] = (char) (charArray[i] ^ key);
            i++;
        }
        errorPrefix = new String(charArray).intern();
    }

    public PngGrayscaleReader(PngReader reader) {
        super(reader);
    }

    public int readPixel(InputStream is) throws IOException {
        final int bps = reader.getBPS();
        switch (bps) {
            case 8:
                // Gray is copied into red, green and blue, with alpha in the top byte, so gray
                // 0x80 with alpha 0xFF gives 0xFF808080.
                int gray = is.read() & 0xff;
                int a = is.read() & 0xff;
                return (a << 24 | gray << 16 | gray << 8 | gray);
            case 16:
                // PNG stores 16-bit samples most significant byte first, so the first byte of each
                // pair is kept and the following read discards the low byte.
                gray = is.read() & 0xff;
                is.read();
                a = is.read() & 0xff;
                is.read();
                return (a << 24 | gray << 16 | gray << 8 | gray);
            default:
                throw new IllegalArgumentException(errorPrefix + bps);
        }
    }

    /**
     * grayscale line is organized in bytes
     */
    public void readLine(InputStream is, byte[] line, int w, boolean bytePerSample) throws IOException {
        final int bps = reader.getBPS();
        BitInputStream bis = new BitInputStream(is);
        BitOutputStream bos = new BitOutputStream(new ByteArrayOutputStream2(line));
        switch (bps) {
            case 8:
                bis.setBitsToRead(bps);
                bos.setBitsToWrite(bps);
                // Each pixel is a gray byte then an alpha byte, and only gray is written into
                // line, so the output holds one byte for each of the w pixels.
                for (int x = 0; x < w; x++) {
                    bos.write(bis.read());
                    bis.read(); // skip alpha
                }
                break;
            case 16:
                bis.setBitsToRead(8);
                bos.setBitsToWrite(8);

                // Each pixel is four bytes: gray high, gray low, alpha high, alpha low. Only the
                // gray high byte reaches line.
                for (int x = 0; x < w; x++) {
                    bos.write(bis.read());
                    bis.read();
                    bis.read(); // skip alpha
                    bis.read();
                }
                break;
            default:
                throw new IllegalArgumentException(errorPrefix + bps);
        }
    }

    public ColorModel getColorModel() {
        if (colorModel == null) {
            // Depths of 8 and 16 both give bitSize 8, mapSize 256 and step 255 / 255 = 1, so entry
            // i is gray level i, matching the bytes readLine writes.
            int bitSize = Math.min(reader.getBPS(), 8);
            int mapSize = Math.min((int) (Math.pow(2, bitSize)), 256);
            byte[] map = new byte[mapSize];
            int step = 255 / (mapSize - 1);
            for (int i = 0; i < map.length; i++) {
                map[i] = (byte) (i * step);
            }
            colorModel = new IndexColorModel(bitSize, mapSize, map, map, map);
        }
        return colorModel;
    }
    private static String errorPrefix;
}
