package com.cytania.uio;

import java.io.IOException;

/** Random access reading and writing. */
public interface RandomAccessIO extends RandomAccessInput, RandomAccessOutput {
  /** A readable and writable window of len bytes (0: to the end) from offset on. */
  RandomAccessIO createIOChild(long offset, long len, int order, boolean keepInStep) throws IOException;
}
