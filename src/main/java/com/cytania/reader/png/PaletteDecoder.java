package com.cytania.reader.png;

import com.cytania.uio.io.BitInputStream;
import com.cytania.uio.io.BitOutputStream;
import com.cytania.uio.io.ByteArrayOutputStream2;

import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.InputStream;

/**
 * Png decoder for 1, 2, 4, 8 - bit images with palette
 */
class PaletteDecoder extends PngLineReader {


    static {
        // XOR-decodes the message prefix
        char[] chars = "".toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        messagePrefix = new String(chars).intern();
    }

    public PaletteDecoder(PngReader reader) {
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
        int bpp = reader.getBPS();
        int color = 0;
        int alpha = 255;        // we need a full opaqueness here
        switch (bpp) {
            case 8: {
                int index = is.read();
                if (transparency != null) {
                    alpha = transparency.getAlpha(index, index, index);
                }
                return alpha << 24 | palette.getColor(index);
            }
            case 4:
            case 2:
            case 1:
                for (int i = 0; i < bpp; i++) {
                    color = (color << 1) | readBit(is);
                }
                if (transparency != null) {
                    alpha = transparency.getAlpha(color, color, color);
                }
                int perByte = (8 / bpp);
                int replicated = 0;
                for (int i = 0; i < perByte; i++) {
                    // repeat the sample so that it fills all bits of the byte
                    replicated = (replicated << bpp) | color;
                }
                return alpha << 24 | palette.getColor(color);
            default:
                throw new IllegalArgumentException(messagePrefix + bpp);
        }
    }

    /**
     * Reads in scanline samples and writes them to output
     *
     * @param curLine - line to write decoded scan line to
     * @param bytePerSample - write every sample into a whole byte
     */
    public void readLine(InputStream is, byte[] curLine, int width, boolean bytePerSample) throws IOException {
        int bps = reader.getBPS();
        BitInputStream bis = new BitInputStream(is);
        BitOutputStream bos = new BitOutputStream(new ByteArrayOutputStream2(curLine));
        bis.setBitsToRead(bps);
        bos.setBitsToWrite(bytePerSample ? 8 : bps);
        for (int x = 0; x < width; x++) {
            bos.write(bis.read());
        }
        bos.flush();
    }

    public ColorModel getColorModel() {
        if (colorModel == null) {
            int bps = reader.getBPS();
            int size = (int) Math.pow(2, bps);
            byte[] map = new byte[3 * size];
            byte[] pal = palette.getData();
            System.arraycopy(pal, 0, map, 0, pal.length);
            colorModel = new IndexColorModel(bps, size, map, 0, false);
        }
        return colorModel;
    }

    private static String messagePrefix;
}
