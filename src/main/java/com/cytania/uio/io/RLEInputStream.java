package com.cytania.uio.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes BMP run-length data (BI_RLE8, BI_RLE4) row by row. An end-of-line code (and a delta that
 * moves down) throws EndOfLineException, from then on at every read until nextRow; end-of-bitmap gives -1.
 */
public abstract class RLEInputStream extends InputStream {

    public static class EndOfLineException extends IOException {
        public EndOfLineException() {
            super("end of line");
        }
    }

    /**
     * count is the number of pixels in the current run; done is how many of them have been
     * returned.
     */
    private int count;
    private int done;
    private int value;
    private boolean absolute;
    private boolean endOfLine;
    private boolean end;
    /** pixels of the current row so far */
    private int x;
    /** rows a delta still moves down, and the column it goes on at */
    private int down;
    private int column;

    /** Reads one byte of the code stream; -1 at its end. */
    abstract int readCode() throws IOException;

    /** Reads one pixel of an absolute run. */
    abstract int readLiteral() throws IOException;

    /** Skips the padding after an absolute run of n pixels. */
    abstract void skipPadding(int n) throws IOException;

    /** Pixel i of an encoded run of value v. */
    abstract int runPixel(int v, int i);

    /**
     * The next pixel; -1 at the end of the bitmap.
     */
    int readPixel() throws IOException {
        // Loops past codes that give no pixels, such as a delta of zero pixels to the right.
        while (done == count) {
            if (endOfLine) {
                // endOfLine stays set until nextRow, so every further read of this row throws.
                throw new EndOfLineException();
            }
            // Padding is skipped only after the whole absolute run has been read.
            if (absolute) {
                skipPadding(count);
                absolute = false;
            }
            count = 0;
            done = 0;
            if (end) {
                return -1;
            }
            int n = readCode();
            if (n > 0) {
                count = n;
                value = readCode();
                continue;
            }
            // An end of the data in place of a code counts as escape 1, the end of the bitmap.
            int escape = n < 0 ? 1 : readCode();
            if (escape == 0) {
                endOfLine = true;
            } else if (escape == 2) {
                // delta: dx pixels to the right stay 0; a move down ends this row (see nextRow)
                count = readCode();
                // The pixels a delta moves over to the right come out as 0.
                value = 0;
                down = readCode();
                if (down != 0) {
                    // Saved so that the row it moves to begins with this many zeros.
                    column = x + count;
                    count = 0;
                    endOfLine = true;
                }
            } else if (escape > 2) {
                count = escape;
                absolute = true;
            } else {
                // Escape 1 is the end of the bitmap; the next pass returns -1.
                end = true;
            }
        }
        int i = done++;
        // x counts the pixels returned, which gives the column for a later delta.
        x++;
        return absolute ? readLiteral() : runPixel(value, i);
    }

    /**
     * Goes on with the next row. The rows a delta moves over stay empty; the row it moves to begins with
     * pixels 0 up to its column.
     */
    public void nextRow() {
        x = 0;
        if (down > 0) {
            down--;
        }
        // Example: a delta down by 2 ends this row. The first nextRow leaves one more empty row,
        // and the second starts at the column.
        endOfLine = down > 0;
        // With column 0, the row starts at the next code.
        if (!endOfLine && column > 0) {
            count = column;
            done = 0;
            value = 0;
            column = 0;
        }
    }
}
