package com.cytania.uio.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * BMP RLE8: one byte per pixel.
 */
public class RLE8InputStream extends RLEInputStream {
    private InputStream in;

    public RLE8InputStream(InputStream in) {
        this.in = in;
    }

    public int read() throws IOException {
        return readPixel();
    }

    int readCode() throws IOException {
        return in.read();
    }

    int readLiteral() throws IOException {
        return in.read();
    }

    /**
     * An odd run of n bytes is followed by one pad byte.
     */
    void skipPadding(int n) throws IOException {
        // absolute runs end on a 16-bit boundary
        if ((n & 1) != 0) {
            in.read();
        }
    }

    int runPixel(int v, int i) {
        // Every pixel of a run is the run byte itself.
        return v;
    }
}
