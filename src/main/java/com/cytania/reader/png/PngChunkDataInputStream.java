package com.cytania.reader.png;

import com.cytania.reader.png.chunk.PngChunk;

import java.io.InputStream;

/**
 * Reads the data of several chunks (the IDAT chunks) as one stream.
 */
class PngChunkDataInputStream extends InputStream {
    private PngChunk[] chunks;
    private int index;
    private byte[] data;
    private int pos;

    PngChunkDataInputStream(PngChunk[] chunks) {
        this.chunks = chunks;
    }

    private boolean next() {
        // Skips chunks whose data is empty or null until one has bytes left.
        while (data == null || pos >= data.length) {
            if (index >= chunks.length) {
                return false;
            }
            data = chunks[index++].getData();
            pos = 0;
        }
        return true;
    }

    public int read() {
        // & 0xff gives 0 to 255, keeping -1 for the end of the data.
        return next() ? data[pos++] & 0xff : -1;
    }

    /**
     * Never crosses a chunk boundary: returns at most what is left of the current chunk, so
     * callers must loop.
     */
    public int read(byte[] b, int off, int len) {
        if (len == 0) {
            return 0;
        }
        if (!next()) {
            return -1;
        }
        int n = Math.min(len, data.length - pos);
        System.arraycopy(data, pos, b, off, n);
        pos += n;
        return n;
    }
}
