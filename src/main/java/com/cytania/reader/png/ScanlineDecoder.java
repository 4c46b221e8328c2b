package com.cytania.reader.png;

import com.cytania.uio.Sys;
import com.cytania.uio.io.IOutils;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class ScanlineDecoder extends FilterInputStream {

  // bytes per pixel
  private int bytesPerPixel;

  // the previous row
  private byte[] previousRow;

  // the current row
  private byte[] currentRow;

  // a pointer to the current offset in the current row
  private int position;

  long bytesRead;

  /**
   * Creates a new ScanlineDecoder
   *
   * @param in            InputStream
   * @param bitsPerPixel  number of bits per pixel
   * @param bytesPerRow   number of bytes per row
   * @throws IOException if following input stream operations fail
   */
  public ScanlineDecoder(InputStream in, int bitsPerPixel, int bytesPerRow) throws IOException {
    super(in);

    // Bytes needed to calculate defiltering
    this.bytesPerPixel = bitsPerPixel / 8;

    if (this.bytesPerPixel == 0) {
      this.bytesPerPixel = 1;
    }

    // Size up arrays
    previousRow = new byte[(bytesPerRow > 1) ? bytesPerRow - 1 : 1];
    currentRow = new byte[(bytesPerRow > 1) ? bytesPerRow - 1 : 1];

    // Read first line
    readRow();
  }

  public int read() throws IOException {
    if (position >= currentRow.length) {
      readRow();
    }
    bytesRead++;
    return currentRow[position++] & 0xFF;
  }

  public int read(byte[] b) throws IOException {
    return read(b, 0, b.length);
  }

  public int read(byte[] b, int offset, int length) throws IOException {
    int totalRead = 0;
    int value;

    while (totalRead < length) {
      value = read();
      if (value != -1) {
        b[totalRead + offset] = (byte) value;
        totalRead++;
      } else {
        return totalRead;
      }
    }

    return totalRead;
  }

  /**
   * Reads the next line from the input stream
   */
  void readRow() throws IOException {
    position = 0;

    // Copy current to previous
    System.arraycopy(currentRow, 0, previousRow, 0, currentRow.length);
    for (int i = 0; i < currentRow.length; i++) {
      currentRow[i] = 0;
    }

    int filterType = in.read();

    // not a valid filter type: take the next byte instead
    if (!isFilterType(filterType)) {
      filterType = in.read();
    }

    try {
      IOutils.readFully(in, currentRow);
    } catch(EOFException exc) {
      System.err.println(strings[0]);
      return;
    }
    switch (filterType) {
      case 0:
        break;
      case 1:
        ScanlineFilter.undoSub(currentRow, bytesPerPixel);
        break;
      case 2:
        ScanlineFilter.undoUp(currentRow, previousRow);
        break;
      case 3:
        ScanlineFilter.undoAverage(currentRow, previousRow, bytesPerPixel);
        break;
      case 4:
        ScanlineFilter.undoPaeth(currentRow, previousRow, bytesPerPixel);
        break;
      default:
        Sys.err.println(strings[1] + filterType);
    }
  }

  static boolean isFilterType(int ft) {
    switch (ft) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
        return true;
    }
    return false;
  }

  private static String[] strings = {decode(""), decode("")};

  // Strings are stored XOR-encoded with a five value key
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 85;
          break;
        case 1:
          key = 69;
          break;
        case 2:
          key = 13;
          break;
        case 3:
          key = 45;
          break;
        default:
          key = 43;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
