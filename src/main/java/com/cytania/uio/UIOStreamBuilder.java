package com.cytania.uio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;

import com.cytania.uio.bio.BIOFactory;
import com.cytania.uio.bio.ByteArrayRandomAccessIO;

/**
 * Builds random access over a file, a byte array, a stream or a window of another input.
 * Files are read-only unless a RandomAccessFile writing mode is set ("" means read-only);
 * byte arrays and OutputStream targets are always writable. An OutputStream target is kept in
 * memory and written out on close(); an InputStream or URL is cached in memory or in the cache file.
 * Start and length (0: to the end) make a window with offsets relative to the start.
 */
public class UIOStreamBuilder {
  /**
   * One of File, RandomAccessFile, byte[], InputStream, URL, OutputStream or RandomAccessInput;
   * create() picks the kind by its type.
   */
  Object source;
  String mode = "";
  int byteOrder = RandomAccessInput.BIG_ENDIAN;
  /**
   * A length of 0 means up to the end of the source.
   */
  long start, length;
  File cacheFile;

  public UIOStreamBuilder(File file) {
    source = file;
  }

  public UIOStreamBuilder(String path) {
    source = new File(path);
  }

  public UIOStreamBuilder(RandomAccessFile raf) {
    source = raf;
  }

  public UIOStreamBuilder(byte[] data) {
    source = data;
  }

  public UIOStreamBuilder(InputStream in) {
    source = in;
  }

  public UIOStreamBuilder(URL url) {
    source = url;
  }

  public UIOStreamBuilder(OutputStream out) {
    source = out;
  }

  public UIOStreamBuilder(RandomAccessInput in) {
    source = in;
  }

  public UIOStreamBuilder setMode(String mode) {
    this.mode = mode;
    return this;
  }

  public UIOStreamBuilder setByteOrder(int byteOrder) {
    this.byteOrder = byteOrder;
    return this;
  }

  public UIOStreamBuilder setStart(long start) {
    this.start = start;
    return this;
  }

  public UIOStreamBuilder setLength(long length) {
    this.length = length;
    return this;
  }

  /** File reads are always buffered; kept for the callers. */
  public UIOStreamBuilder setBuffered(boolean buffered) {
    return this;
  }

  public UIOStreamBuilder setCacheFile(File cacheFile) {
    this.cacheFile = cacheFile;
    return this;
  }

  public RandomAccessInput create() throws IOException {
    RandomAccessInput root;
    // Passed as the last Child argument. A RandomAccessInput given by the caller is marked as not
    // owned.
    boolean owned = true;
    if (source instanceof File) {
      // An empty mode opens the file read-only ("r").
      root = open(new RandomAccessFile((File) source, mode.length() == 0 ? "r" : mode));
    } else if (source instanceof RandomAccessFile) {
      root = open((RandomAccessFile) source);
    } else if (source instanceof byte[]) {
      byte[] data = (byte[]) source;
      // Views the caller's array without copying it, so writes land in that array.
      root = new ByteArrayRandomAccessIO(data, 0, data.length);
    } else if (source instanceof OutputStream) {
      root = BIOFactory.create((OutputStream) source);
    } else if (source instanceof RandomAccessInput) {
      root = (RandomAccessInput) source;
      owned = false;
    } else {
      // A URL is opened here and its stream is closed by cache(). A caller's InputStream is read
      // to its end but left open.
      root = cache(source instanceof URL ? ((URL) source).openStream() : (InputStream) source);
    }
    // Only an owned whole source comes back unwrapped, with the byte order set. A caller's input
    // is always wrapped, so its own byte order is not changed here.
    if (owned && start == 0 && length == 0) {
      root.setByteOrder(byteOrder);
      return root;
    }
    // A writable root keeps write access through ChildIO.
    if (root instanceof RandomAccessIO) {
      return new ChildIO((RandomAccessIO) root, start, length, byteOrder, false, owned);
    }
    return new Child(root, start, length, byteOrder, false, owned);
  }

  RandomAccessInput open(RandomAccessFile raf) {
    // A RandomAccessFile from the caller is also wrapped read-only unless a mode is set.
    return mode.length() == 0 ? new FileAccess(raf) : new FileIO(raf);
  }

  RandomAccessInput cache(InputStream in) throws IOException {
    // The whole stream is copied before create() returns.
    OutputStream out = cacheFile != null ? new FileOutputStream(cacheFile) : new ByteArrayOutputStream();
    byte[] b = new byte[8192];
    for (int n; (n = in.read(b)) > 0;) {
      out.write(b, 0, n);
    }
    // The cache file is closed before it is reopened for reading.
    out.close();
    if (source instanceof URL) {
      in.close();
    }
    if (cacheFile != null) {
      // The cache file is reopened read-only.
      return new FileAccess(new RandomAccessFile(cacheFile, "r"));
    }
    byte[] data = ((ByteArrayOutputStream) out).toByteArray();
    return new Child(new ByteArrayRandomAccessIO(data, 0, data.length), 0, 0, byteOrder, false, true);
  }
}
