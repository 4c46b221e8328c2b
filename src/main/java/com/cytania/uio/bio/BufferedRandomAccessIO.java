package com.cytania.uio.bio;

import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

/** A RandomAccessIO kept in memory; close() writes its bytes out to the target. */
public class BufferedRandomAccessIO extends ByteArrayRandomAccessIO {
  OutputStream stream;
  DataOutput target;

  BufferedRandomAccessIO(OutputStream stream, DataOutput target) {
    // Starts with 1024 bytes of room; writes past that grow the array.
    super(1024);
    this.stream = stream;
    this.target = target;
  }

  public void close() throws IOException {
    if (stream != null) {
      stream.write(buf, off, count);
      stream.flush();
    } else if (target != null) {
      target.write(buf, off, count);
    }
    // Clearing both targets makes a second close() write nothing, so the bytes go out only once.
    stream = null;
    target = null;
  }
}
