package com.cytania.uio.bio.content;

/** A range of bytes in an input; nothing reads the range back, so it is not kept. */
public class Span {
  /**
   * The range is taken only to match the callers; both values are dropped.
   */
  public Span(long start, long length) {
  }
}
