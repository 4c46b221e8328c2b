package com.cytania.uio;

import java.io.IOException;

/** Numbers to bytes, and bit shifts of byte arrays. */
public class Transformer {
  /** Stores v in four bytes from off on; returns the offset after them. */
  public static int intToByte(int v, byte[] dst, int off, boolean bigEndian) {
    // Byte i holds bits 8i to 8i+7; big-endian puts it at index 3-i. Example: 0x01020304 gives 01
    // 02 03 04 big-endian and 04 03 02 01 little-endian.
    for (int i = 0; i < 4; i++) {
      dst[off + (bigEndian ? 3 - i : i)] = (byte) (v >>> (8 * i));
    }
    return off + 4;
  }

  public static void shortToByte(short v, byte[] dst, int off, boolean bigEndian) {
    dst[off + (bigEndian ? 0 : 1)] = (byte) (v >> 8);
    dst[off + (bigEndian ? 1 : 0)] = (byte) v;
  }

  /** Shifts the whole array left by 0 to 7 bits, most significant bit first; zeros come in at the end. */
  public static void shiftLeft(byte[] data, int bits) throws IOException {
    for (int i = 0; i < data.length; i++) {
      int next = i + 1 < data.length ? data[i + 1] & 0xFF : 0;
      // next is masked so no sign bits come in. Example, bits 3: 0x81 0xFF becomes 0x0F 0xF8.
      data[i] = (byte) ((data[i] << bits) | (next >> (8 - bits)));
    }
  }
}
