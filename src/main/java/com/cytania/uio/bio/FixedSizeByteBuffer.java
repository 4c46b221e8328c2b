package com.cytania.uio.bio;

import com.cytania.uio.RandomAccessInput;

/** Hands out views of parts of one array, without copying. */
public class FixedSizeByteBuffer {
  byte[] data;

  FixedSizeByteBuffer(byte[] data) {
    this.data = data;
  }

  public static FixedSizeByteBuffer createBuffer(byte[] data) {
    return new FixedSizeByteBuffer(data);
  }

  public RandomAccessInput create(long off, long len) {
    // Views share data, so a write within len shows in every view that overlaps it.
    return new ByteArrayRandomAccessIO(data, (int) off, (int) len);
  }
}
