package com.cytania.uio;

/** A readable and writable window of a RandomAccessIO. */
class ChildIO extends Child implements RandomAccessIO {
  /**
   * Writes go through Child.write to the parent at start + pos.
   */
  ChildIO(RandomAccessIO parent, long start, long len, int order, boolean keepInStep, boolean closeParent) {
    super(parent, start, len, order, keepInStep, closeParent);
  }
}
