/*
 * Reads palette-group records from a chunk payload whose first byte is a flag set, and returns the
 * resulting groups by index. The ALPHA and RGBA bits of that byte choose one of three readers,
 * with ALPHA checked first. The chosen reader walks the rest of the payload as repeated
 * first-index, last-index and entries records, packing each entry into an int. The flag getters
 * read data[0] on every call, while the group getters read the groups vector that init fills.
 */
package com.cytania.reader.mng.chunk;

import com.cytania.reader.png.chunk.AbstractChunk;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.Sys;
import com.cytania.util.Vector;

import java.io.IOException;

public class PPLTchunk extends AbstractChunk
{
  public static final String NAME = "";
  public static final int TYPE = AbstractChunk.name2int(NAME);

  /**
   * Bit masks tested against the flag byte data[0].
   */
  public final static int DELTA = 1;
  public final static int ALPHA = 2;
  public final static int RGBA = 4;

  Vector groups = new Vector();

  public PPLTchunk(byte[] data)
  {
    super(TYPE, data);
  }

  public PPLTchunk(RandomAccessInput in, long dataOffset, int dataLength) throws IOException
  {
    super(TYPE, in, dataOffset, dataLength);
  }

  public boolean isDelta()
  {
    return (data[0] & DELTA) != 0;
  }

  public boolean isAlpha()
  {
    return (data[0] & ALPHA) != 0;
  }

  public boolean isRGBA()
  {
    return (data[0] & RGBA) != 0;
  }

  /**
   * True only when neither ALPHA nor RGBA is set; the DELTA bit has no effect on it.
   */
  public boolean isRGB()
  {
    return (data[0] & ALPHA) == 0 && (data[0] & RGBA) == 0;
  }

  public int getGroupCount()
  {
    return groups.size();
  }

  public int getFirstIndex(int groupNb)
  {
    return ((PaletteGroup) groups.elementAt(groupNb)).firstIndex;
  }

  public int getLastIndex(int groupNb)
  {
    return ((PaletteGroup) groups.elementAt(groupNb)).lastIndex;
  }

  public int[] getValues(int groupNb)
  {
    return ((PaletteGroup) groups.elementAt(groupNb)).values;
  }

  /**
   * ALPHA wins over RGBA, so a flag byte of 6 is read as alpha groups. An index overrun, such as
   * an empty payload or a lone trailing byte, is caught and printed, and the groups already added
   * are kept.
   */
  protected void init()
  {
    try {
      if (isAlpha()) {
        readAlphaGroups();
        return;
      }
      if (isRGBA()) {
        readRgbaGroups();
        return;
      }
      readRgbGroups();
    } catch (ArrayIndexOutOfBoundsException exc) {
      Sys.err.println(exc.getMessage());
    }
  }

  /*
     1 byte indexID (0)
     1 byte indexID(n)
     n bytes entries
  */
  void readAlphaGroups()
  {
    // Starts after the flag byte. The loop stops when the last index is below the first or too few
    // bytes remain: first 10 and last 12 give count 3, which needs 3 bytes left.
    int pos = 1;
    for (; pos < data.length; ) {
      PaletteGroup group = new PaletteGroup();
      group.firstIndex = data[pos++] & 0xff;
      group.lastIndex = data[pos++] & 0xff;
      int count = group.lastIndex - group.firstIndex + 1;
      if (count < 0 || count > data.length - pos) {
        break;
      }
      group.values = new int[count];
      for (int i = 0; i < count; i++) {
        group.values[i] = data[pos++] & 0xff;
      }
      groups.add(group);
    }
  }

  /*
     1 byte indexID (0)
     1 byte indexID(n)
     3 * n bytes entries
  */
  void readRgbGroups()
  {
    int pos = 1;
    for (; pos < data.length; ) {
      PaletteGroup group = new PaletteGroup();
      group.firstIndex = data[pos++] & 0xff;
      group.lastIndex = data[pos++] & 0xff;
      int count = group.lastIndex - group.firstIndex + 1;
      // Each entry takes three bytes, so a count of 2 needs at least 6 bytes after the index pair.
      if (count < 0 || count * 3 > data.length - pos) {
        break;
      }
      group.values = new int[count];
      for (int i = 0; i < count; i++) {
        // Packs three bytes big-endian into the low 24 bits: 0x12, 0x34, 0x56 give 0x123456.
        group.values[i] = ((data[pos++] & 0xff) << 16) |
            ((data[pos++] & 0xff) << 8) |
            ((data[pos++] & 0xff));
      }
      groups.add(group);
    }
  }

  /*
     1 byte indexID (0)
     1 byte indexID(n)
     4 * n bytes entries
  */
  void readRgbaGroups()
  {
    int pos = 1;
    for (; pos < data.length; ) {
      PaletteGroup group = new PaletteGroup();
      group.firstIndex = data[pos++] & 0xff;
      group.lastIndex = data[pos++] & 0xff;
      int count = group.lastIndex - group.firstIndex + 1;
      if (count < 0 || count * 4 > data.length - pos) {
        break;
      }
      group.values = new int[count];
      for (int i = 0; i < count; i++) {
        // Four bytes fill the whole int big-endian, so a first byte of 0x80 or more gives a
        // negative value.
        group.values[i] = ((data[pos++] & 0xff) << 24) |
            ((data[pos++] & 0xff) << 16) |
            ((data[pos++] & 0xff) << 8) |
            ((data[pos++] & 0xff));
      }
      groups.add(group);
    }
  }
}
