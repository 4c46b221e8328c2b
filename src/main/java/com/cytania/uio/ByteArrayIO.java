package com.cytania.uio;

/** Reads and writes values of any bit width at a ByteArray's cursor, most significant bit first. */
public class ByteArrayIO {
  /**
   * No bounds check. With nBits above 32, the earliest bits are shifted out of v.
   */
  public static int read(ByteArray a, int nBits) {
    int v = 0;
    for (int i = 0; i < nBits; i++) {
      // Bit 0 is the top bit: in 0xA0 (10100000), bits 0 and 2 read 1 and bit 3 reads 0.
      v = (v << 1) | ((a.data[a.pos] >> (7 - a.bit)) & 1);
      skipBits(a, 1);
    }
    return v;
  }

  public static void write(ByteArray a, int value, int nBits) {
    for (int i = nBits - 1; i >= 0; i--) {
      int mask = 0x80 >> a.bit;
      if (((value >> i) & 1) != 0) {
        a.data[a.pos] |= mask;
      } else {
        a.data[a.pos] &= ~mask;
      }
      skipBits(a, 1);
    }
  }

  public static void seek(ByteArray a, int byteOff, int bitOff) {
    a.pos = byteOff;
    a.bit = bitOff;
  }

  public static void skipBits(ByteArray a, int n) {
    a.bit += n;
    // Carries whole bytes into pos: bit 6 plus 3 gives pos+1 and bit 1.
    a.pos += a.bit >> 3;
    a.bit &= 7;
  }

  public static void skipBytes(ByteArray a, int n) {
    a.pos += n;
  }
}
