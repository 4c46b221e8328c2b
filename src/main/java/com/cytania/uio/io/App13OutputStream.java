package com.cytania.uio.io;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps the bytes written (image resource blocks) into whole JPEG APP13 segments: FF ED, length,
 * the image resource signature, data. A segment is written when it is full (64 KB) and on flush.
 */
public class App13OutputStream extends FilterOutputStream {
    /**
     * 14 bytes including the trailing zero; every segment length counts them.
     */
    private static final byte[] SIGNATURE = {'P', 'h', 'o', 't', 'o', 's', 'h', 'o', 'p', ' ', '3', '.', '0', 0};
    /** data bytes per segment: 65535 less the length field and the signature */
    private static final int MAX_DATA = 65535 - 2 - SIGNATURE.length;

    private ByteArrayOutputStream data = new ByteArrayOutputStream();

    public App13OutputStream(OutputStream out) {
        super(out);
    }

    /**
     * FilterOutputStream sends array writes here one byte at a time, so all data passes through
     * this method.
     */
    public void write(int b) throws IOException {
        data.write(b);
        // A segment is cut at 65535 - 2 - 14 = 65519 data bytes, so its length field is 65535, the
        // most two bytes can hold.
        if (data.size() == MAX_DATA) {
            writeSegment();
        }
    }

    /**
     * Writes the pending data as a segment, then flushes the target.
     */
    public void flush() throws IOException {
        // An empty buffer writes no segment. close() flushes too, so pending data is written then.
        if (data.size() > 0) {
            writeSegment();
        }
        out.flush();
    }

    private void writeSegment() throws IOException {
        // The length counts itself and the signature but not the FF ED marker.
        int length = 2 + SIGNATURE.length + data.size();
        out.write(0xFF);
        out.write(0xED);
        out.write(length >> 8);
        out.write(length & 0xFF);
        out.write(SIGNATURE);
        data.writeTo(out);
        data.reset();
    }
}
