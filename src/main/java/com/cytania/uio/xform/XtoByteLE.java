package com.cytania.uio.xform;

/**
 * Values to little-endian bytes.
 */
public class XtoByteLE {

    /**
     * Writes count values of src from off into dst at dstOff, low byte first; byte k of each value is
     * written when bit k of byteMask is set (0x7: three bytes).
     */
    public static void intToByteLE(int byteMask, int[] src, int off, int count, byte[] dst, int dstOff) {
        for (int i = 0; i < count; i++) {
            int v = src[off + i];
            for (int k = 0; k < 4; k++) {
                if ((byteMask & 1 << k) != 0) {
                    // Bytes whose mask bit is clear are skipped, not zero-filled, so dstOff grows
                    // by the mask's set bits per value: 0x7 writes 3.
                    dst[dstOff++] = (byte) (v >> 8 * k);
                }
            }
        }
    }
}
