package com.cytania.reader.png;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the pixels of unfiltered PNG scanlines; the static methods undo the PNG row filters in place.
 */
interface ScanlineFilter {

    void reset();

    void readLine(InputStream is, int[] line, int w) throws IOException;

    void readLine(InputStream is, byte[] line, int w, boolean bytePerSample) throws IOException;

    byte[][] readLine(InputStream is, int num);

    /**
     * The first bpp bytes have no left neighbour and stay as they are; byte addition wraps modulo
     * 256.
     */
    static void undoSub(byte[] row, int bpp) {
        for (int i = bpp; i < row.length; i++) {
            row[i] += row[i - bpp];
        }
    }

    /**
     * prev must be at least as long as row.
     */
    static void undoUp(byte[] row, byte[] prev) {
        for (int i = 0; i < row.length; i++) {
            row[i] += prev[i];
        }
    }

    static void undoAverage(byte[] row, byte[] prev, int bpp) {
        for (int i = 0; i < row.length; i++) {
            // Samples are read unsigned and summed in an int, so nothing overflows: left 200 and
            // up 100 give 150.
            int left = i >= bpp ? row[i - bpp] & 0xff : 0;
            row[i] += (left + (prev[i] & 0xff)) >> 1;
        }
    }

    static void undoPaeth(byte[] row, byte[] prev, int bpp) {
        for (int i = 0; i < row.length; i++) {
            int a = i >= bpp ? row[i - bpp] & 0xff : 0;
            int b = prev[i] & 0xff;
            int c = i >= bpp ? prev[i - bpp] & 0xff : 0;
            // pa is |p - a| with p = a + b - c. Ties prefer a, then b, then c.
            int pa = Math.abs(b - c);
            int pb = Math.abs(a - c);
            int pc = Math.abs(a + b - 2 * c);
            row[i] += (pa <= pb && pa <= pc) ? a : (pb <= pc ? b : c);
        }
    }
}
