package com.cytania.uio.xform;

/**
 * Big-endian bytes to values.
 */
public class ByteToXBE {

    /**
     * Reads count values of bytesPerValue big-endian bytes each from src at off into dst at dstOff.
     */
    public static void byteToIntBE(int bytesPerValue, byte[] src, int off, int count, int[] dst, int dstOff) {
        for (int i = 0; i < count; i++) {
            int v = 0;
            for (int k = 0; k < bytesPerValue; k++) {
                // The first byte lands highest. Bytes 1, 2, 3 with bytesPerValue 3 give 0x010203,
                // and off keeps advancing across values.
                v = v << 8 | src[off++] & 0xFF;
            }
            dst[dstOff + i] = v;
        }
    }
}
