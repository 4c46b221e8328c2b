package com.cytania.uio;

import java.io.Closeable;
import java.io.DataOutput;
import java.io.Flushable;
import java.io.IOException;

/** Random access writing: a DataOutput with a file pointer and a byte order (writes honour it). */
public interface RandomAccessOutput extends DataOutput, Closeable, Flushable {
  void seek(long pos) throws IOException;

  long getFilePointer() throws IOException;

  long length() throws IOException;

  void setByteOrder(int order);

  int getByteOrder();
}
