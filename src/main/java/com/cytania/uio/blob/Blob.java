package com.cytania.uio.blob;

/** A block of data. */
public abstract class Blob {
  /** The callers tag a blob (e.g. with its compression); nothing reads the tags back, so they are not kept. */
  public void setProperty(Object key, Object value) {
  }

  /** A Blob holding length bytes of an array from offset on. */
  public static class BaBlob extends Blob {
    /**
     * Shared, not copied; only offset to offset+length belongs to this blob.
     */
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
