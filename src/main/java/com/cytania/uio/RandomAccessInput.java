package com.cytania.uio;

import java.io.Closeable;
import java.io.DataInput;
import java.io.IOException;
import java.io.InputStream;

/**
 * Random access to bytes: a DataInput with a file pointer, a byte order and child views.
 * Multi-byte reads honour the byte order: 0x4D4D ("MM", big-endian, the default) or 0x4949 ("II").
 */
public interface RandomAccessInput extends DataInput, Closeable {
  /**
   * These are the two bytes "MM" and "II", so each value reads the same in either byte order.
   */
  int BIG_ENDIAN = 0x4D4D;
  int LITTLE_ENDIAN = 0x4949;

  void seek(long pos) throws IOException;

  long getFilePointer() throws IOException;

  long length() throws IOException;

  int read() throws IOException;

  /**
   * Returns -1 at the end and may read fewer than len bytes.
   */
  int read(byte[] b, int off, int len) throws IOException;

  /**
   * Takes BIG_ENDIAN or LITTLE_ENDIAN and applies to later multi-byte reads.
   */
  void setByteOrder(int order);

  int getByteOrder();

  /** A stream reading from offset on, with its own position. */
  InputStream createInputStream(long offset) throws IOException;

  /** A window of len bytes (0: to the end) from offset on, with its own pointer and the given byte order. */
  RandomAccessInput createInputChild(long offset, long len, int order, boolean keepInStep) throws IOException;

  /** The offset, in this input, up to which the given stream (made by createInputStream) has read. */
  long getChildPosition(InputStream in) throws IOException;
}
