package com.cytania.uio.io;

import java.io.InputStream;

/**
 * Reads the rows of a byte[][] one after another.
 */
public class ByteArray2DInputStream extends InputStream {
    private byte[][] rows;
    private int row;
    private int pos;

    public ByteArray2DInputStream(byte[][] rows) {
        this.rows = rows;
    }

    public int read() {
        // Empty rows are skipped, so they add nothing to the stream.
        while (row < rows.length && pos == rows[row].length) {
            row++;
            pos = 0;
        }
        if (row == rows.length) {
            return -1;
        }
        return rows[row][pos++] & 0xFF;
    }
}
