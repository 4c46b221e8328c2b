package com.cytania.reader.pro.decoder;

import com.cytania.reader.bmp.BmpReader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Finds where each row of a BMP's run-length data starts and how many bytes it takes, then sets the
 * decoder's indexReady. Rows that a delta jumps over, or that follow the end of the bitmap, get size 0.
 */
class RleIndexTask implements Runnable {
    BmpDecoder decoder;

    RleIndexTask(BmpDecoder decoder) {
        this.decoder = decoder;
    }

    public void run() {
        try {
            index();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // indexReady is set even after an IOException, so rows indexed before the failure are
        // still used.
        decoder.indexReady = true;
    }

    private void index() throws IOException {
        boolean rle4 = ((BmpReader) decoder.reader).getCompression() == 2;
        long[] offsets = decoder.rowOffsets;
        InputStream in = decoder.input.createInputStream(0);
        long pos = 0;
        int row = 0;
        while (row < offsets.length) {
            int n = in.read();
            int code = in.read();
            if (code < 0) {
                break;
            }
            pos += 2;
            if (n != 0) {
                // a run of n pixels
                continue;
            }
            if (code > 2) {
                // an absolute run of code pixels, padded to 16 bits
                int bytes = rle4 ? (code + 1) / 2 : code;
                bytes += bytes & 1;
                for (int i = 0; i < bytes; i++) {
                    in.read();
                }
                pos += bytes;
                continue;
            }
            // An end of line moves one row down.
            int down = 1;
            if (code == 2) {
                // The delta's horizontal step only moves within the row, so it does not change the
                // index.
                in.read();
                down = in.read();
                pos += 2;
                // A delta with no vertical step stays in the same row.
                if (down == 0) {
                    continue;
                }
            }
            // end of line (0), of the bitmap (1), or a delta down
            decoder.rowSizes[row] = pos - offsets[row];
            if (code == 1) {
                break;
            }
            row += down;
            if (row < offsets.length) {
                // The next row starts just after the escape; rows a delta jumps over get no
                // offset.
                offsets[row] = pos;
            }
        }
    }
}
