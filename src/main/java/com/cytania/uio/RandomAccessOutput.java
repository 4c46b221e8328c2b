package com.cytania.uio;

import java.io.Closeable;
import java.io.DataOutput;
import java.io.Flushable;
import java.io.IOException;

/** Random access writing: a DataOutput with seek and a byte order (writes honour it). */
public interface RandomAccessOutput extends DataOutput, Closeable, Flushable {
  void seek(long pos) throws IOException;

  /**
   * The order that writes of shorts, ints and longs follow.
   */
  int getByteOrder();
}
