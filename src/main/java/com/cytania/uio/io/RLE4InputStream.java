package com.cytania.uio.io;

import java.io.IOException;

/**
 * BMP RLE4: 4-bit pixels, two to a byte read (high nibble first).
 */
public class RLE4InputStream extends RLEInputStream {
    private BitInputStream in;

    public RLE4InputStream(BitInputStream in) {
        this.in = in;
    }

    public int read() throws IOException {
        int high = readPixel();
        if (high < 0) {
            return -1;
        }
        int low;
        // A row may end after the high nibble; the low nibble is then 0.
        try {
            low = readPixel();
        } catch (EndOfLineException e) {
            // the next read throws it again
            low = 0;
        }
        // Math.max turns an end-of-bitmap -1 in the low nibble into 0.
        return high << 4 | Math.max(low, 0);
    }

    int readCode() throws IOException {
        return in.read(8);
    }

    int readLiteral() throws IOException {
        return in.read(4);
    }

    void skipPadding(int n) throws IOException {
        // absolute runs end on a 16-bit boundary
        int pad = (4 - n % 4) % 4;
        // n counts nibbles. Example: 5 pixels are 20 bits, so 3 more nibbles reach 32.
        if (pad > 0) {
            in.read(4 * pad);
        }
    }

    int runPixel(int v, int i) {
        // Even pixels take the high nibble of the run value, odd pixels the low one.
        return (i & 1) == 0 ? v >> 4 : v & 0xF;
    }
}
