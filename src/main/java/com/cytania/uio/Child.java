package com.cytania.uio;

import java.io.IOException;

/**
 * A read-only window of a parent input: len bytes (0: to the parent's end) from start on, with its
 * own pointer and byte order. With keepInStep the parent's pointer follows this one, else it is
 * left where it was.
 */
class Child extends ByteOrderAccess {
  RandomAccessInput parent;
  long start, len, pos;
  boolean keepInStep, closeParent;

  Child(RandomAccessInput parent, long start, long len, int order, boolean keepInStep, boolean closeParent) {
    this.parent = parent;
    this.start = start;
    this.len = len;
    this.order = order;
    this.keepInStep = keepInStep;
    this.closeParent = closeParent;
  }

  public int read() throws IOException {
    // len 0 means no bound; reads then run to the parent's end.
    if (len > 0 && pos >= len) {
      return -1;
    }
    // Locks the parent so that a sibling child cannot move its pointer between seek and restore.
    synchronized (parent) {
      long p = parent.getFilePointer();
      // Child positions are relative: the parent offset is start + pos.
      parent.seek(start + pos);
      int c = parent.read();
      if (c >= 0) {
        pos++;
      }
      // Without keepInStep, the parent pointer is put back after every read.
      if (!keepInStep) {
        parent.seek(p);
      }
      return c;
    }
  }

  public int read(byte[] b, int off, int n) throws IOException {
    // Clamps the request at len: with len 10, pos 8 and n 5, only 2 bytes are read. n of 0 passes
    // through to the parent unchanged.
    if (len > 0 && n > 0) {
      if (pos >= len) {
        return -1;
      }
      n = (int) Math.min(n, len - pos);
    }
    synchronized (parent) {
      long p = parent.getFilePointer();
      parent.seek(start + pos);
      int r = parent.read(b, off, n);
      if (r > 0) {
        pos += r;
      }
      if (!keepInStep) {
        parent.seek(p);
      }
      return r;
    }
  }

  public void write(byte[] b, int off, int n) throws IOException {
    synchronized (parent) {
      long p = parent.getFilePointer();
      // A parent that is not a RandomAccessOutput throws ClassCastException.
      parent.seek(start + pos);
      ((RandomAccessOutput) parent).write(b, off, n);
      pos += n;
      if (!keepInStep) {
        parent.seek(p);
      }
    }
  }

  /**
   * pos is not checked against len; with keepInStep the parent moves to the matching offset.
   */
  public void seek(long pos) throws IOException {
    this.pos = pos;
    if (keepInStep) {
      parent.seek(start + pos);
    }
  }

  public long getFilePointer() {
    return pos;
  }

  public long length() throws IOException {
    // With len 0, the length is whatever the parent has beyond start.
    return len > 0 ? len : parent.length() - start;
  }

  public void close() throws IOException {
    // The parent is closed only when this child owns it.
    if (closeParent) {
      parent.close();
    }
  }
}
