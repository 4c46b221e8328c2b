package com.cytania.uio.io;

import com.cytania.uio.RandomAccessInput;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public class IOutils {

    /**
     * Fills b from in; throws UnexpectedEOFException if in ends first.
     */
    public static void readFully(InputStream in, byte[] b) throws IOException {
        int n = 0;
        while (n < b.length) {
            // read may return fewer bytes than asked, so this loops until b is full; an empty b
            // reads nothing.
            int r = in.read(b, n, b.length - n);
            if (r < 0) {
                // The message tells how many bytes came before the end.
                throw new UnexpectedEOFException(n + " of " + b.length + " bytes read");
            }
            n += r;
        }
    }

    /**
     * Closes c, if not null, and ignores any IOException.
     */
    public static void closeStream(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
        }
    }

    /**
     * Copies in from offset to its end into out.
     */
    public static void copy(RandomAccessInput in, long offset, OutputStream out) throws IOException {
        // Example: length 1000 and offset 200 copies 800 bytes; an offset at or past the end
        // copies nothing.
        copy(offset, in.length() - offset, in, out);
    }

    /**
     * Copies length bytes of in, from offset on, into out.
     */
    public static void copy(long offset, long length, RandomAccessInput in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        // Moves the input's own pointer, which is left after the copied bytes.
        in.seek(offset);
        while (length > 0) {
            int n = (int) Math.min(buf.length, length);
            // readFully throws EOFException if the input ends before n bytes.
            in.readFully(buf, 0, n);
            out.write(buf, 0, n);
            length -= n;
        }
    }

    /**
     * Prints b as two hex digits to System.out.
     */
    public static void printHexByte(byte b) {
        // The digits are lower case; example: 0x3A prints 3a.
        System.out.print(Character.forDigit((b >> 4) & 0xF, 16));
        System.out.print(Character.forDigit(b & 0xF, 16));
    }

    /**
     * The low digits bits of v, as a binary string of that length.
     */
    public static String toBinaryString(int v, int digits) {
        StringBuffer sb = new StringBuffer();
        for (int i = digits - 1; i >= 0; i--) {
            // Example: v 5 with 4 digits gives 0101; bits above digits are ignored.
            sb.append((v >> i & 1) == 0 ? '0' : '1');
        }
        return sb.toString();
    }
}
