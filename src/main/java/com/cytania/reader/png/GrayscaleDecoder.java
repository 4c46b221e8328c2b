/*
 * Decodes grayscale PNG samples at 1, 2, 4, 8 or 16 bits, using the bits-per-sample value the
 * shared PngReader reports. readPixel turns one sample into an ARGB int and takes alpha from the
 * inherited transparency when one is set. readLine copies a whole scanline into a byte buffer
 * through bit streams. getColorModel builds a matching gray IndexColorModel once and caches it in
 * colorModel.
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
 * Png decoder for 1, 2, 4, 8, 16-bit grayscale
 */
class GrayscaleDecoder extends PngLineReader {

    static {
        // XOR-decodes the message prefix
        char[] chars = "".toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        messagePrefix = new String(chars).intern();
    }

    public GrayscaleDecoder(PngReader reader) {
        super(reader);
    }

    /**
     * Reads one sample from stream depending on bitDepth
     * no scan line decoding here, just a color conversion
     *
     * @param is - input stream
     * @return argb color
     */
    public int readPixel(InputStream is) throws IOException {
        int color = 0;
        int alpha = 255;        // we need a full opaqueness here
        int bpp = reader.getBPS();
        switch (bpp) {
            case 16:
                int sample = is.read();
                // The two bytes are joined big-endian so that transparency is matched against the
                // full 16-bit value, but only the high byte is written into each color channel.
                color = (sample << 8) | (is.read());
                if (transparency != null) {
                    alpha = transparency.getAlpha(color, color, color);
                }
                return alpha << 24 | sample << 16 | sample << 8 | sample;
            case 8:
                sample = is.read();
                if (transparency != null) {
                    alpha = transparency.getAlpha(sample, sample, sample);
                }
                return alpha << 24 | sample << 16 | sample << 8 | sample;
            case 4:
            case 2:
            case 1:
                // The sample is assembled most significant bit first from bpp calls to readBit.
                for (int i = 0; i < bpp; i++) {
                    color = (color << 1) | readBit(is);
                }
                if (transparency != null) {
                    alpha = transparency.getAlpha(color, color, color);
                }
                // Scales a small sample up to 8 bits by repeating it: for bpp 2 and sample 2
                // (binary 10), perByte is 4 and gray becomes binary 10101010, which is 170.
                int perByte = (8 / bpp);
                int gray = 0;
                for (int i = 0; i < perByte; i++) {
                    // repeat the sample so that it fills all bits of the byte
                    gray = (gray << bpp) | color;
                }
                return alpha << 24 | gray << 16 | gray << 8 | gray;
            default:
                // Any other depth throws, with the depth appended to messagePrefix.
                throw new IllegalArgumentException(messagePrefix + bpp);
        }
    }

    /**
     * Reads in scanline samples and writes them to output
     *
     * @param curLine     - line to write decoded scan line to
     * @param bytePerSample - write every sample into a whole byte
     */
    public void readLine(InputStream is, byte[] curLine, int width, boolean bytePerSample) throws IOException {
        BitInputStream bis = new BitInputStream(is);
        BitOutputStream bos = new BitOutputStream(new ByteArrayOutputStream2(curLine));
        int bps = reader.getBPS();
        // Samples are copied one by one when they fit in a byte, or when a 16-bit image's buffer
        // holds exactly two bytes per pixel.
        if (bps <= 8 || curLine.length == width << 1) {
            bis.setBitsToRead(bps);
            bos.setBitsToWrite(bytePerSample ? 8 : bps);
            for (int x = 0; x < width; x++) {
                bos.write(bis.read());
            }
            bos.flush();
        } else {
            // Otherwise each 16-bit sample is read as two bytes: the high byte is written and the
            // low byte is dropped, so curLine gets one byte per pixel.
            bis.setBitsToRead(8);
            bos.setBitsToWrite(8);
            for (int x = 0; x < width; x++) {
                bos.write(bis.read());
                bis.read();
            }
        }

    }

    public ColorModel getColorModel() {
        if (colorModel == null) {
            int bps = reader.getBPS();
            // limit to 8 bits (256 levels)
            bps = Math.min(bps, 8);
            int elementsCount = Math.min((int) Math.pow(2, bps), 256);
            byte[] map = new byte[elementsCount];
            // Spreads the entries evenly from 0 to 255: 2 entries use step 255 (0, 255), 4 use 85,
            // 16 use 17 and 256 use 1.
            int step = 255 / (elementsCount - 1);
            for (int i = 0; i < map.length; i++) {
                map[i] = (byte) (step * i);
            }
            // Using the same map for red, green and blue makes every entry a shade of gray.
            colorModel = new IndexColorModel(bps, elementsCount, map, map, map);
        }
        return colorModel;
    }

    private static String messagePrefix;
}
