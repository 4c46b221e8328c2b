package com.cytania.uio.io;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a RandomAccessInput from an offset on, at its own position (it seeks before each read).
 */
public class RandomAccessInputStream extends InputStream {
    private RandomAccessInput in;
    private long pos;

    public RandomAccessInputStream(RandomAccessInput in, long offset) {
        this.in = in;
        pos = offset;
    }

    public int read() throws IOException {
        // Seeks on every read, so other users of in may move its pointer between reads.
        in.seek(pos);
        int b = in.read();
        if (b >= 0) {
            pos++;
        }
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        in.seek(pos);
        int n = in.read(b, off, len);
        // A result of -1 or 0 leaves pos as it was.
        if (n > 0) {
            pos += n;
        }
        return n;
    }
}
