/*
 * Reads a block whose tag must match RIF_SIGNATURE and copies its whole payload into memory,
 * leaving the input at the block's end. Byte order is set to big-endian after the header is read.
 * A negative size is rejected before any payload is read.
 */
package com.cytania.reader.raw.mrw;

import com.cytania.uio.RandomAccessInput;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class RIFBlock extends Block {

    private final static String errorMessage = "".intern();

    public static byte[] RIF_SIGNATURE = new byte[]{0x00, 0x52, 0x49, 0x46};

    byte[] payload;

    public RIFBlock(RandomAccessInput input) throws IOException {
        super(input);
        // 'MM' - big-endian byte order
        input.setByteOrder(RandomAccessInput.BIG_ENDIAN);
        if (!canRead(header)) {
            throw new IOException(errorMessage);
        }
        if (size < 0) {
            throw new IOException(errorMessage);
        }
        payload = readPayload(input, size);
    }

    private static byte[] readPayload(RandomAccessInput input, int length) throws IOException {
        // Buffer and output start at no more than 8192 bytes, so a large size field allocates only
        // as data actually arrives. For example, 20000 is read as 8192, 8192 and 3616, and a size
        // of zero yields an empty array.
        int chunk = Math.min(length, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
        byte[] buf = new byte[chunk];
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, buf.length);
            // readFully fails instead of returning fewer bytes, so a truncated file ends in an
            // exception rather than a short payload.
            input.readFully(buf, 0, n);
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    public static boolean canRead(byte[] header) {
        for (int i = 0; i < RIF_SIGNATURE.length; i++) {
            if (RIF_SIGNATURE[i] != header[i])
                return false;
        }
        return true;
    }
}
