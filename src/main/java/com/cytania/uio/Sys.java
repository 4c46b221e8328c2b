package com.cytania.uio;

import java.io.PrintStream;

/** The standard output and error streams. */
public class Sys {
  /**
   * Bound once when the class loads, so a later System.setOut does not change out.
   */
  public static final PrintStream out = System.out;
  public static final PrintStream err = System.err;
}
