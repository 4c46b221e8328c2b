package com.cytania.uio;

import java.io.DataOutput;
import java.io.IOException;

/** Writes whole arrays, element by element in the output's byte order. */
public class WriteUtil {
  /**
   * Each element is written separately, so the output's byte order applies per element.
   */
  public static void write(DataOutput out, short[] a) throws IOException {
    for (int i = 0; i < a.length; i++) {
      out.writeShort(a[i]);
    }
  }

  public static void write(DataOutput out, int[] a) throws IOException {
    for (int i = 0; i < a.length; i++) {
      out.writeInt(a[i]);
    }
  }
}
