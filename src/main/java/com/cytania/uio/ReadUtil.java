package com.cytania.uio;

import java.io.DataInput;
import java.io.IOException;

/** Reads whole arrays, element by element in the input's byte order. */
public class ReadUtil {
  /**
   * Each element is read separately, so the byte order applies per element. An input that ends
   * early throws partway and leaves the rest of a unchanged.
   */
  public static void readFully(DataInput in, short[] a) throws IOException {
    for (int i = 0; i < a.length; i++) {
      a[i] = in.readShort();
    }
  }

  public static void readFully(DataInput in, int[] a) throws IOException {
    for (int i = 0; i < a.length; i++) {
      a[i] = in.readInt();
    }
  }

  public static void readFully(DataInput in, char[] a) throws IOException {
    for (int i = 0; i < a.length; i++) {
      a[i] = in.readChar();
    }
  }

  public static void readFully(DataInput in, double[] a) throws IOException {
    for (int i = 0; i < a.length; i++) {
      a[i] = in.readDouble();
    }
  }
}
