package com.cytania.uio;

import java.io.IOException;
import java.io.RandomAccessFile;

/** Read-only access to a file, through a read buffer (so that seeks cost nothing). */
class FileAccess extends ByteOrderAccess {
  RandomAccessFile raf;
  byte[] buf = new byte[8192];
  long bufStart, pos;
  int bufLen;

  FileAccess(RandomAccessFile raf) {
    this.raf = raf;
  }

  /**
   * Refills from pos. At the end of the file bufLen becomes 0, so inBuffer() stays false and
   * read() returns -1.
   */
  boolean fill() throws IOException {
    raf.seek(pos);
    bufStart = pos;
    bufLen = Math.max(raf.read(buf, 0, buf.length), 0);
    return bufLen > 0;
  }

  boolean inBuffer() {
    return pos >= bufStart && pos < bufStart + bufLen;
  }

  public int read() throws IOException {
    if (!inBuffer() && !fill()) {
      return -1;
    }
    // pos - bufStart is below bufLen, at most 8192, so the cast to int cannot overflow.
    return buf[(int) (pos++ - bufStart)] & 0xFF;
  }

  public int read(byte[] b, int off, int len) throws IOException {
    if (len == 0) {
      return 0;
    }
    if (!inBuffer()) {
      // A read at least as large as the buffer goes straight to the file and leaves the buffer as
      // it was.
      if (len >= buf.length) {
        raf.seek(pos);
        int n = raf.read(b, off, len);
        if (n > 0) {
          pos += n;
        }
        return n;
      }
      if (!fill()) {
        return -1;
      }
    }
    int n = Math.min(len, (int) (bufStart + bufLen - pos));
    System.arraycopy(buf, (int) (pos - bufStart), b, off, n);
    pos += n;
    return n;
  }

  public void write(byte[] b, int off, int len) throws IOException {
    // Drops the buffer so that no later read returns bytes from before this write.
    bufLen = 0;
    raf.seek(pos);
    raf.write(b, off, len);
    pos += len;
  }

  /**
   * Only moves the pointer; the file itself is sought at the next fill or write.
   */
  public void seek(long pos) {
    this.pos = pos;
  }

  public long getFilePointer() {
    return pos;
  }

  public long length() throws IOException {
    return raf.length();
  }

  public void close() throws IOException {
    raf.close();
  }
}
