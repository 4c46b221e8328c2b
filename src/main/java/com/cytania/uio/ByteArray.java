package com.cytania.uio;

/** A byte array with a bit cursor, for ByteArrayIO. */
public class ByteArray {
  byte[] data;
  /**
   * pos indexes data; bit runs 0..7, counted from the most significant bit.
   */
  int pos, bit;

  public ByteArray(byte[] data) {
    this.data = data;
  }
}
