package com.cytania.uio.bio.content;

/** A range of bytes in an input. */
public class Span {
  public final long start, length;

  public Span(long start, long length) {
    this.start = start;
    this.length = length;
  }
}
