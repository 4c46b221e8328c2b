package com.cytania.uio.blob;

import java.util.Hashtable;

/** A block of data with properties (e.g. its compression). */
public abstract class Blob {
  public final Hashtable properties = new Hashtable();

  public void setProperty(Object key, Object value) {
    properties.put(key, value);
  }

  /** A Blob holding len bytes of an array from off on. */
  public static class BaBlob extends Blob {
    public final byte[] data;
    public final int offset, length;

    public BaBlob(byte[] data) {
      this(data, 0, data.length);
    }

    public BaBlob(byte[] data, int offset, int length) {
      this.data = data;
      this.offset = offset;
      this.length = length;
    }
  }
}
