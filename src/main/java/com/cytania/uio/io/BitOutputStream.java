package com.cytania.uio.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes groups of bits, most significant bit first.
 */
public class BitOutputStream extends FilterOutputStream {
    private int bitsToWrite = 8;
    private int current;
    /**
     * Bits held in current, 0 to 7 between calls.
     */
    private int bitCount;

    public BitOutputStream(OutputStream out) {
        super(out);
    }

    public void setBitsToWrite(int n) {
        bitsToWrite = n;
    }

    /**
     * Writes the low setBitsToWrite bits of b.
     */
    public void write(int b) throws IOException {
        write(b, bitsToWrite);
    }

    /**
     * Writes the low n bits of value (n up to 32).
     */
    public void write(int value, int n) throws IOException {
        while (n > 0) {
            int take = Math.min(n, 8 - bitCount);
            n -= take;
            // Takes the next bits from the top of the n still to write. Example: write(5, 3) then
            // write(20, 5) gives the byte 0xB4.
            current = current << take | (value >>> n) & ((1 << take) - 1);
            bitCount += take;
            if (bitCount == 8) {
                out.write(current);
                current = 0;
                bitCount = 0;
            }
        }
    }

    /**
     * Writes a partial byte left-aligned and zero-padded, so the next bit starts a new byte.
     */
    public void flush() throws IOException {
        if (bitCount > 0) {
            // Example: three bits 101 go out as 0xA0. close() flushes, so a partial byte is
            // written then too.
            out.write(current << (8 - bitCount));
            current = 0;
            bitCount = 0;
        }
        out.flush();
    }
}
