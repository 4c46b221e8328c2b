package com.cytania.uio.bio;

import java.io.DataOutput;
import java.io.OutputStream;

/** Makes in-memory RandomAccessIOs that are written out to a stream on close(). */
public class BIOFactory {
  /**
   * Nothing reaches out until close() is called on the result.
   */
  public static BufferedRandomAccessIO create(OutputStream out) {
    return new BufferedRandomAccessIO(out, null);
  }

  public static BufferedRandomAccessIO create(DataOutput out) {
    return new BufferedRandomAccessIO(null, out);
  }
}
