/*
 * Holds the state and helpers shared by the per-format PNG scanline readers: the owning reader,
 * the palette and transparency chunks fetched from it at construction, a cached color model and a
 * bit cursor over the stream. Subclasses supply readPixel, the gray-byte readLine and
 * getColorModel. The int[] readLine here is built on readPixel, and toLuma turns RGB into gray.
 * The bit cursor keeps its place between readBit calls, so reset must run before a line that has
 * to start on a fresh byte.
 */
package com.cytania.reader.png;

import com.cytania.reader.png.chunk.PLTEchunk;
import com.cytania.reader.png.chunk.tRNSchunk;
import com.cytania.uio.io.BitInputStream;
import com.cytania.uio.io.BitOutputStream;
import com.cytania.uio.io.ByteArrayOutputStream2;

import java.awt.image.ColorModel;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base class for reading PNG scanlines
 */
abstract class PngLineReader implements ScanlineFilter {

    // scrambled string constants
    static {
        String[] strArr = new String[2];
        char[] charArray = "".toCharArray();
        int i = 0;
        // This is the same position-keyed XOR used in the subclasses, run twice to produce the two
        // chunk keys that the constructor looks up.
        while (i < charArray.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 118;
                    break;
            }
            charArray[i] = (char) (charArray[i] ^ key);
            i++;
        }
        strArr[0] = new String(charArray).intern();
        charArray = "".toCharArray();
        i = 0;
        while (i < charArray.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 118;
                    break;
            }
            charArray[i] = (char) (charArray[i] ^ key);
            i++;
        }
        strArr[1] = new String(charArray).intern();
        stringTable = strArr;
        bitMasks = new int[]{1, 2, 4, 8, 16, 32, 64, 128};
    }
    float redWeight = .3f;
    float greenWeight = .59f;
    float blueWeight = .11f;
    PngReader reader;
    /**
     * Position of the next bit to return from currentByte, counting down from 7 (the most
     * significant bit). A value of 7 means a new byte must be read first.
     */
    private int bitIndex = 7;
    private int currentByte;
    private static int[] bitMasks;
    PLTEchunk palette;
    tRNSchunk transparency;
    ColorModel colorModel;
    private static String[] stringTable;

    public PngLineReader(PngReader reader) {
        this.reader = reader;
        // Entry 0 of each chunk type is taken, and subclasses check transparency for null before
        // using it.
        palette = (PLTEchunk) reader.chunks.get(stringTable[1], 0);
        transparency = (tRNSchunk) reader.chunks.get(stringTable[0], 0);
    }

    public final void readLine(InputStream is, int[] line, int w) throws IOException {
        // Every element of line gets one readPixel result, so line.length sets how many pixels are
        // consumed.
        for (int i = 0; i < line.length; i++) {
            line[i] = readPixel(is);
        }
    }

    public void reset() {
        // Drops any unread bits of currentByte, so the next readBit starts on a fresh byte.
        bitIndex = 7;
    }

    final byte toLuma(int r, int g, int b) {
        // The weighted float sum is cast to byte, which drops the fraction. For (200, 100, 0) it
        // is about 119, and results above 127 keep their bit pattern as negative bytes.
        return (byte) (r * redWeight + g * greenWeight + b * blueWeight);
    }

    /**
     * reads the next single bit from the stream
     */
    final int readBit(InputStream is) throws IOException {
        if (bitIndex == 7) {
            currentByte = is.read() & 0xff;
        }
        // Bits come out most significant first: byte 0xA0 yields 1, 0, 1, 0, 0, 0, 0, 0 over eight
        // calls, after which bitIndex is back at 7.
        int ret = ((currentByte & bitMasks[bitIndex]) != 0 ? 1 : 0);
        if (bitIndex-- == 0) {
            bitIndex = 7;
        }
        return ret;
    }

    /**
     * returns image lines for all channels
     */
    public byte[][] readLine(InputStream is, int num) {
        int channelCount = reader.getChannelCount(0);
        final int bps = reader.getBPS();

        // Each channel gets num samples of bps bits, rounded up to whole bytes, so 10 samples at 4
        // bits need (40 + 7) / 8 = 5 bytes.
        byte[][] data = new byte[channelCount][(num * bps + 7) / 8];

        BitInputStream bis = new BitInputStream(is);
        bis.setBitsToRead(bps);

        BitOutputStream[] bos = new BitOutputStream[channelCount];


        for (int i = 0; i < channelCount; i++) {
            bos[i] = new BitOutputStream(new ByteArrayOutputStream2(data[i]));
        }

        try {
            for (int j = 0; j < num; j++) {

                // Samples are interleaved in the stream, so channel i of pixel j is simply the
                // next bps bits, appended to that channel's own array.
                for (int i = 0; i < channelCount; i++) {
                    bos[i].write(bis.read(bps), bps);
                }
            }
            // Flushing writes out a final partial byte, which exists whenever num * bps is not a
            // multiple of 8.
            for (int i = 0; i < channelCount; i++) {
                bos[i].flush();
            }
        } catch (IOException e) {
            // After a read failure the arrays are returned as filled so far, with unwritten bytes
            // left at zero.
            e.printStackTrace();
        }
        return data;
    }

    /**
     * returns single pixel
     */
    public abstract int readPixel(InputStream is) throws IOException;

    /**
     * returns line of grayscale values
     */
    public abstract void readLine(InputStream is, byte[] line, int w, boolean bytePerSample) throws IOException;

    /**
     * returns ColorModel for this image
     */
    public abstract ColorModel getColorModel();
}
