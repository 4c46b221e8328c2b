package com.cytania.uio;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The byte-order logic shared by every random access implementation: DataInput and DataOutput
 * over a few primitives. Multi-byte values are big-endian unless the order is 0x4949 ("II").
 * The write methods serve the subclasses that declare RandomAccessIO.
 */
public abstract class ByteOrderAccess implements RandomAccessInput {
  /**
   * Any order other than LITTLE_ENDIAN reads and writes big-endian.
   */
  int order = BIG_ENDIAN;
  /**
   * Shared by readN, writeN and write(int). Its 8 bytes cap n at 8.
   */
  final byte[] scratch = new byte[8];

  public abstract int read() throws IOException;

  public abstract int read(byte[] b, int off, int len) throws IOException;

  public abstract void write(byte[] b, int off, int len) throws IOException;

  public abstract void seek(long pos) throws IOException;

  public abstract long getFilePointer() throws IOException;

  public abstract long length() throws IOException;

  public void setByteOrder(int order) {
    this.order = order;
  }

  public int getByteOrder() {
    return order;
  }

  /**
   * No-op defaults for subclasses without buffers or resources.
   */
  public void flush() throws IOException {
  }

  public void close() throws IOException {
  }

  public InputStream createInputStream(long offset) throws IOException {
    return new Stream(offset);
  }

  public long getChildPosition(InputStream in) throws IOException {
    // Only streams made by createInputStream are accepted; any other stream throws
    // ClassCastException.
    return ((Stream) in).pos;
  }

  public RandomAccessInput createInputChild(long offset, long len, int order, boolean keepInStep) throws IOException {
    // closeParent is false, so closing the child leaves this input open.
    return new Child(this, offset, len, order, keepInStep, false);
  }

  public RandomAccessIO createIOChild(long offset, long len, int order, boolean keepInStep) throws IOException {
    // Casts this, so only subclasses that are RandomAccessIO can make IO children; others throw
    // ClassCastException.
    return new ChildIO((RandomAccessIO) this, offset, len, order, keepInStep, false);
  }

  // ---- DataInput ----

  public void readFully(byte[] b) throws IOException {
    readFully(b, 0, b.length);
  }

  public void readFully(byte[] b, int off, int len) throws IOException {
    while (len > 0) {
      int n = read(b, off, len);
      // End of input before len bytes throws EOFException; bytes read so far stay in b.
      if (n < 0) {
        throw new EOFException();
      }
      off += n;
      len -= n;
    }
  }

  public int skipBytes(int n) throws IOException {
    long p = getFilePointer();
    // Clamps the target to [p, length()]: a negative n moves nothing, and a jump past the end
    // stops there. E.g. p=10, length 12, n=5 ends at 12 and returns 2.
    long np = Math.max(p, Math.min(p + n, length()));
    seek(np);
    return (int) (np - p);
  }

  public int readUnsignedByte() throws IOException {
    int c = read();
    if (c < 0) {
      throw new EOFException();
    }
    return c;
  }

  public boolean readBoolean() throws IOException {
    return readUnsignedByte() != 0;
  }

  public byte readByte() throws IOException {
    return (byte) readUnsignedByte();
  }

  long readN(int n) throws IOException {
    readFully(scratch, 0, n);
    long v = 0;
    for (int i = 0; i < n; i++) {
      // Little-endian makes the last byte most significant: bytes 01 02 give 0x0201, big-endian
      // 0x0102.
      v = (v << 8) | (scratch[order == LITTLE_ENDIAN ? n - 1 - i : i] & 0xFF);
    }
    return v;
  }

  public short readShort() throws IOException {
    // The cast sign-extends: FF FF gives -1, while readUnsignedShort gives 65535.
    return (short) readN(2);
  }

  public int readUnsignedShort() throws IOException {
    return (int) readN(2);
  }

  public char readChar() throws IOException {
    return (char) readN(2);
  }

  public int readInt() throws IOException {
    return (int) readN(4);
  }

  public long readLong() throws IOException {
    return readN(8);
  }

  public float readFloat() throws IOException {
    return Float.intBitsToFloat(readInt());
  }

  public double readDouble() throws IOException {
    return Double.longBitsToDouble(readLong());
  }

  public String readLine() throws IOException {
    StringBuffer sb = new StringBuffer();
    // null only at end of input before any byte; an empty line returns "".
    int c = read();
    if (c < 0) {
      return null;
    }
    while (c >= 0 && c != '\n') {
      // A CR ends the line. A following LF is consumed; any other byte is put back by seeking to
      // p.
      if (c == '\r') {
        long p = getFilePointer();
        if (read() != '\n') {
          seek(p);
        }
        break;
      }
      // Bytes are widened, not decoded: 0xE9 becomes U+00E9.
      sb.append((char) c);
      c = read();
    }
    return sb.toString();
  }

  public String readUTF() throws IOException {
    // readUTF reads its 2-byte length through readUnsignedShort, so the length follows this
    // object's byte order.
    return DataInputStream.readUTF(this);
  }

  // ---- DataOutput ----

  public void write(int b) throws IOException {
    scratch[0] = (byte) b;
    write(scratch, 0, 1);
  }

  public void write(byte[] b) throws IOException {
    write(b, 0, b.length);
  }

  void writeN(long v, int n) throws IOException {
    for (int i = 0; i < n; i++) {
      // Mirrors readN: little-endian stores the least significant byte first, so 0x0102 writes 02
      // 01.
      scratch[order == LITTLE_ENDIAN ? i : n - 1 - i] = (byte) (v >>> (8 * i));
    }
    write(scratch, 0, n);
  }

  public void writeBoolean(boolean v) throws IOException {
    write(v ? 1 : 0);
  }

  public void writeByte(int v) throws IOException {
    write(v);
  }

  public void writeShort(int v) throws IOException {
    writeN(v, 2);
  }

  public void writeChar(int v) throws IOException {
    writeN(v, 2);
  }

  public void writeInt(int v) throws IOException {
    writeN(v, 4);
  }

  public void writeLong(long v) throws IOException {
    writeN(v, 8);
  }

  public void writeFloat(float v) throws IOException {
    writeInt(Float.floatToIntBits(v));
  }

  public void writeDouble(double v) throws IOException {
    writeLong(Double.doubleToLongBits(v));
  }

  public void writeBytes(String s) throws IOException {
    byte[] b = new byte[s.length()];
    for (int i = 0; i < b.length; i++) {
      // Keeps only the low byte of each char.
      b[i] = (byte) s.charAt(i);
    }
    write(b);
  }

  public void writeChars(String s) throws IOException {
    for (int i = 0; i < s.length(); i++) {
      writeChar(s.charAt(i));
    }
  }

  public void writeUTF(String s) throws IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    // DataOutputStream writes a big-endian length prefix, which is dropped. The length is
    // rewritten in this object's order so readUTF reads it back. Strings over 65535 encoded bytes
    // throw UTFDataFormatException.
    new DataOutputStream(bos).writeUTF(s);
    byte[] b = bos.toByteArray();
    writeShort(b.length - 2);
    write(b, 2, b.length - 2);
  }

  /** A stream with its own position; reading it leaves the owner's file pointer where it was. */
  class Stream extends InputStream {
    long pos;

    Stream(long pos) {
      this.pos = pos;
    }

    public int read() throws IOException {
      // Locks the owner so that another stream's seek cannot fall between seek(pos) and the
      // restoring seek(p).
      synchronized (ByteOrderAccess.this) {
        long p = getFilePointer();
        seek(pos);
        int c = ByteOrderAccess.this.read();
        seek(p);
        // pos moves only when data was read, so it stays put at end of input.
        if (c >= 0) {
          pos++;
        }
        return c;
      }
    }

    public int read(byte[] b, int off, int len) throws IOException {
      synchronized (ByteOrderAccess.this) {
        long p = getFilePointer();
        seek(pos);
        int n = ByteOrderAccess.this.read(b, off, len);
        seek(p);
        // A -1 at end of input leaves pos unchanged.
        if (n > 0) {
          pos += n;
        }
        return n;
      }
    }
  }
}
