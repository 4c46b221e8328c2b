package com.cytania.uio;

import java.io.RandomAccessFile;

/** Read and write access to a file opened in a writing mode. */
class FileIO extends FileAccess implements RandomAccessIO {
  /**
   * Adds the RandomAccessIO type; reading and writing come from FileAccess.
   */
  FileIO(RandomAccessFile raf) {
    super(raf);
  }
}
