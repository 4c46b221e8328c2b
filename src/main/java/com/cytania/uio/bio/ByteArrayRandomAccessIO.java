package com.cytania.uio.bio;

import java.io.IOException;

import com.cytania.uio.ByteOrderAccess;
import com.cytania.uio.RandomAccessIO;

/**
 * Random access reading and writing in memory. It may view a part of a caller's array (writes land
 * in that array); a write past the end of its room copies the data to a larger array of its own.
 */
public class ByteArrayRandomAccessIO extends ByteOrderAccess implements RandomAccessIO {
  byte[] buf;
  /**
   * The data is buf[off, off+count). Writes below limit need no copy, and pos is relative to off.
   */
  int off, count, limit, pos;

  public ByteArrayRandomAccessIO(int size) {
    buf = new byte[size];
    limit = size;
  }

  public ByteArrayRandomAccessIO(byte[] data, int off, int len) {
    buf = data;
    this.off = off;
    count = len;
    // The room ends where the view ends, so a write past it copies instead of touching bytes of
    // data after the view.
    limit = off + len;
  }

  public byte[] toByteArray() {
    byte[] b = new byte[count];
    System.arraycopy(buf, off, b, 0, count);
    return b;
  }

  public int read() {
    return pos < count ? buf[off + pos++] & 0xFF : -1;
  }

  public int read(byte[] b, int o, int len) {
    if (len == 0) {
      return 0;
    }
    if (pos >= count) {
      return -1;
    }
    int n = Math.min(len, count - pos);
    System.arraycopy(buf, off + pos, b, o, n);
    pos += n;
    return n;
  }

  public void write(byte[] b, int o, int len) throws IOException {
    if (off + pos + len > limit) {
      // Grows to at least twice the room. Example: limit 1024, pos 1000, len 100 gives 2048 bytes.
      byte[] nb = new byte[Math.max(pos + len, 2 * limit)];
      // From here on, writes no longer land in the caller's array.
      System.arraycopy(buf, off, nb, 0, count);
      buf = nb;
      off = 0;
      limit = nb.length;
    }
    System.arraycopy(b, o, buf, off + pos, len);
    pos += len;
    count = Math.max(count, pos);
  }

  public void seek(long pos) throws IOException {
    if (pos < 0)
      throw new IOException("Negative seek offset");
    // Truncated to int; a position past count reads as the end.
    this.pos = (int) pos;
  }

  public long getFilePointer() {
    return pos;
  }

  public long length() {
    return count;
  }
}
