package com.cytania.reader.png;

import com.cytania.uio.ByteArray;
import com.cytania.uio.ByteArrayIO;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the seven passes of an Adam7 interlaced image. Each pass returns the whole image so far:
 * one int (ARGB) per pixel; rows of width bytes; or per channel the samples one after another, packed as in a row.
 */
class InterlaceReader {
    /**
     * Adam7: pass p covers the pixels at X_START[p] + i * X_STEP[p], Y_START[p] + j * Y_STEP[p];
     * the seven passes together cover each pixel once.
     */
    static final int[] X_START = {0, 4, 0, 2, 0, 1, 0};
    static final int[] Y_START = {0, 0, 4, 0, 2, 0, 1};
    static final int[] X_STEP = {8, 8, 4, 4, 2, 2, 1};
    static final int[] Y_STEP = {8, 8, 8, 4, 4, 2, 2};
    int pixelBits;
    int width;
    int height;
    int channels;
    int[] ints;
    byte[] bytes;
    byte[][] planes;

    InterlaceReader(int pixelBits, int width, int height, int channels, int rowBytes, int channel) {
        this.pixelBits = pixelBits;
        this.width = width;
        this.height = height;
        this.channels = channels;
    }

    private int passWidth(int pass) {
        // Pixels left after the start, rounded up: width 10, pass 1 (start 4, step 8) gives (10 -
        // 4 + 7) / 8 = 1; 0 when the image is no wider than the start.
        return (width - X_START[pass] + X_STEP[pass] - 1) / X_STEP[pass];
    }

    private int passHeight(int pass) {
        return (height - Y_START[pass] + Y_STEP[pass] - 1) / Y_STEP[pass];
    }

    /**
     * @return the unfiltered rows of the pass, null if the pass is empty
     */
    private ScanlineDecoder decoder(InputStream in, int pass) throws IOException {
        // An empty pass has no rows in the data, so nothing is read for it.
        if (passWidth(pass) <= 0 || passHeight(pass) <= 0) {
            return null;
        }
        // Row bytes: pass width times pixel bits, rounded up, plus the filter-type byte; 3 pixels
        // of 4 bits give 2 + 1 = 3.
        return new ScanlineDecoder(in, pixelBits, (passWidth(pass) * pixelBits + 7) / 8 + 1);
    }

    private int index(int pass, int x, int y) {
        // Index of pass pixel (x, y) in the full image, row after row.
        return (Y_START[pass] + y * Y_STEP[pass]) * width + X_START[pass] + x * X_STEP[pass];
    }

    int[] readIntPass(InputStream in, ScanlineFilter filter, int pass) throws IOException {
        if (ints == null) {
            // Made on the first pass and kept, so each pass adds to what earlier passes filled.
            ints = new int[width * height];
        }
        ScanlineDecoder decoder = decoder(in, pass);
        int[] line = new int[Math.max(passWidth(pass), 0)];
        for (int y = 0; decoder != null && y < passHeight(pass); y++) {
            filter.reset();
            filter.readLine(decoder, line, line.length);
            for (int x = 0; x < line.length; x++) {
                ints[index(pass, x, y)] = line[x];
            }
        }
        return ints;
    }

    byte[] readBytePass(InputStream in, ScanlineFilter filter, int pass) throws IOException {
        if (bytes == null) {
            bytes = new byte[width * height];
        }
        // rows of width bytes as in a non-interlaced image: samples of fewer than 8 bits packed at their start
        int bits = Math.min(pixelBits, 8);
        ScanlineDecoder decoder = decoder(in, pass);
        byte[] line = new byte[Math.max(passWidth(pass), 0)];
        for (int y = 0; decoder != null && y < passHeight(pass); y++) {
            filter.reset();
            filter.readLine(decoder, line, line.length, true);
            int row = (Y_START[pass] + y * Y_STEP[pass]) * width;
            for (int x = 0; x < line.length; x++) {
                // Bit offset of the pixel in its row; with 2 bits, the pixel at column 5 is at bit
                // 10: byte 1, shift 8 - 2 - 2 = 4.
                int b = (X_START[pass] + x * X_STEP[pass]) * bits;
                int shift = 8 - bits - b % 8;
                // Clears the pixel's bits, then ors in the sample; the sample must fit in bits or
                // it spills into its neighbours.
                bytes[row + b / 8] = (byte) (bytes[row + b / 8] & ~((1 << bits) - 1 << shift) | (line[x] & 0xff) << shift);
            }
        }
        return bytes;
    }

    byte[][] readChannelPass(InputStream in, ScanlineFilter filter, int pass) throws IOException {
        // Bits per sample; each plane packs one channel for the whole image with no padding
        // between rows.
        int bits = pixelBits / channels;
        if (planes == null) {
            // Plane bytes, rounded up: 3 x 3 pixels of 4 bits give (36 + 7) / 8 = 5.
            planes = new byte[channels][(width * height * bits + 7) / 8];
        }
        ScanlineDecoder decoder = decoder(in, pass);
        for (int y = 0; decoder != null && y < passHeight(pass); y++) {
            filter.reset();
            byte[][] rows = filter.readLine(decoder, passWidth(pass));
            for (int c = 0; c < channels; c++) {
                ByteArray out = new ByteArray(planes[c]);
                ByteArray row = new ByteArray(rows[c]);
                for (int x = 0; x < passWidth(pass); x++) {
                    // Bit position from the pixel's index in the whole image, since planes have no
                    // row padding.
                    int b = index(pass, x, y) * bits;
                    ByteArrayIO.seek(out, b >> 3, b & 7);
                    // row is read in sequence, one sample of bits for each pixel of the pass.
                    ByteArrayIO.write(out, ByteArrayIO.read(row, bits), bits);
                }
            }
        }
        return planes;
    }
}
