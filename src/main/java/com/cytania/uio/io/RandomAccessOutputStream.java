package com.cytania.uio.io;

import com.cytania.uio.RandomAccessOutput;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes into a RandomAccessOutput from an offset on, at its own position (it seeks before each write).
 */
public class RandomAccessOutputStream extends OutputStream {
    private RandomAccessOutput out;
    private long pos;

    public RandomAccessOutputStream(RandomAccessOutput out, long offset) {
        this.out = out;
        pos = offset;
    }

    public void write(int b) throws IOException {
        // Seeks on every write, so other users of out may move its pointer between writes.
        out.seek(pos);
        out.write(b);
        pos++;
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.seek(pos);
        out.write(b, off, len);
        pos += len;
    }

    /**
     * close() is not overridden and does nothing, so closing this stream leaves out open.
     */
    public void flush() throws IOException {
        out.flush();
    }
}
