package com.cytania.uio.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads groups of bits, most significant bit first.
 */
public class BitInputStream extends InputStream {
    private InputStream in;
    private int bitsToRead = 8;
    private int current;
    /**
     * The bits of current not yet returned, taken from its top.
     */
    private int bitsLeft;

    public BitInputStream(InputStream in) {
        this.in = in;
    }

    public void setBitsToRead(int n) {
        bitsToRead = n;
    }

    /**
     * Reads the next setBitsToRead bits; -1 at the end of the stream.
     */
    public int read() throws IOException {
        return read(bitsToRead);
    }

    /**
     * Reads the next n bits (n up to 32); -1 at the end of the stream.
     */
    public int read(int n) throws IOException {
        int v = 0;
        while (n > 0) {
            if (bitsLeft == 0) {
                current = in.read();
                if (current < 0) {
                    // Bits already taken for this value are dropped, so an end in the middle of a
                    // group gives -1.
                    return -1;
                }
                bitsLeft = 8;
            }
            int take = Math.min(n, bitsLeft);
            bitsLeft -= take;
            n -= take;
            // Example: byte 0xB4 read as 3 and then 5 bits gives 5 and then 20.
            v = v << take | (current >> bitsLeft) & ((1 << take) - 1);
        }
        return v;
    }

    public void close() throws IOException {
        in.close();
    }
}
