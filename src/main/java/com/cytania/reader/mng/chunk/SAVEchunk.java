/*
 * Splits a chunk payload into index entries. The first byte gives the width of offsets and start
 * times, either OFFSET32 or OFFSET64. init walks the remaining bytes, builds an IndexEntry at each
 * step and advances by the size that entry reports. IndexEntry decodes its fields from the shared
 * payload array at a given start, with the entry type deciding which fields are present, and ends
 * with a name read up to a zero byte or the end of the data.
 */
package com.cytania.reader.mng.chunk;

import com.cytania.reader.png.chunk.AbstractChunk;
import com.cytania.uio.RandomAccessInput;
import com.cytania.util.Vector;

import java.io.IOException;

public class SAVEchunk extends AbstractChunk
{
  public static final String NAME = "";
  public static final int TYPE = AbstractChunk.name2int(NAME);
  public static final int OFFSET32 = 4;
  public static final int OFFSET64 = 8;
  /**
   * Created by init; getEntriesCount and getEntry depend on it.
   */
  Vector entries;
  /**
   * opaque predicate of the obfuscator, always 0
   */
  static int guard;

  public SAVEchunk(byte[] data)
  {
    super(TYPE, data);
  }

  public SAVEchunk(RandomAccessInput in, long dataOffset, int dataLength) throws IOException
  {
    super(TYPE, in, dataOffset, dataLength);
  }

  public int getEntriesCount()
  {
    return entries.size();
  }

  public IndexEntry getEntry(int num)
  {
    return (IndexEntry) entries.elementAt(num);
  }

  /**
   * On the first pass pos++ skips the offset-size byte, and on later passes it skips the zero byte
   * after each name. An entry at position 1 that reports size 12 moves pos to 13, and the next
   * entry starts at 14.
   */
  protected void init()
  {
    entries = new Vector();
    int pos = 0;
    for (; pos < data.length; ) {
      pos++;
      pos += createEntry(pos);
    }
  }

  /**
   * @return size of readed entry
   */
  protected int createEntry(int pos)
  {
    IndexEntry entry = new IndexEntry(pos, data, getOffsetSize());
    entries.add(entry);
    return entry.size;
  }

  /**
   * Returns the raw first byte, or OFFSET32 for an empty payload; IndexEntry reads every width
   * other than OFFSET64 as 32 bits.
   */
  public int getOffsetSize()
  {
    if (data.length > 0) {
      return data[0];
    }
    return OFFSET32;
  }

  public static class IndexEntry
  {

    byte[] data;
    int size;
    private int entryType;
    private long offset;
    private long nominalStartTime;
    private int nominalLayerNumber;
    private int nominalFrameNumber;
    private String name;

    /**
     * Types below 2 carry an offset, only type 0 adds start time, layer and frame, and every type
     * ends with a name. The type byte is signed, so bytes of 0x80 or more also count as below 2.
     */
    IndexEntry(int start, byte[] data, int offsetSize)
    {
      this.data = data;
      int pos = start;
      entryType = data[pos++];
      if (entryType < 2) {
        // The four bytes combine as an int before widening, so a first byte of 0x80 or more gives
        // a negative offset.
        offset = (((data[pos++] & 0xff) << 24) +
            ((data[pos++] & 0xff) << 16) +
            ((data[pos++] & 0xff) << 8) +
            ((data[pos++] & 0xff)));
        if (offsetSize == OFFSET64) {
          // For 64-bit offsets, the first four bytes become the high half and the next four the
          // low half.
          offset <<= 32;
          offset |= (((data[pos++] & 0xff) << 24) +
              ((data[pos++] & 0xff) << 16) +
              ((data[pos++] & 0xff) << 8) +
              ((data[pos++] & 0xff)));
        }
      }
      if (entryType == 0) {
        nominalStartTime = (
            ((data[pos++] & 0xff) << 24) +
                ((data[pos++] & 0xff) << 16) +
                ((data[pos++] & 0xff) << 8) +
                ((data[pos++] & 0xff)));
        if (offsetSize == OFFSET64) {
          // The start time uses the same width as the offset.
          nominalStartTime <<= 32;
          nominalStartTime |= (((data[pos++] & 0xff) << 24) +
              ((data[pos++] & 0xff) << 16) +
              ((data[pos++] & 0xff) << 8) +
              ((data[pos++] & 0xff)));
        }
        nominalLayerNumber = (
            ((data[pos++] & 0xff) << 24) +
                ((data[pos++] & 0xff) << 16) +
                ((data[pos++] & 0xff) << 8) +
                ((data[pos++] & 0xff)));
        nominalFrameNumber = (
            ((data[pos++] & 0xff) << 24) +
                ((data[pos++] & 0xff) << 16) +
                ((data[pos++] & 0xff) << 8) +
                ((data[pos++] & 0xff)));
      }
      // The name runs up to, but not including, the first zero byte or the end of data; size stops
      // before that zero byte, and init skips it.
      int nameStart = pos;
      int len = readName(nameStart);
      // Decoded with the platform default charset.
      name = new String(data, nameStart, len);
      size = nameStart + len - start;
    }

    protected int readName(int start)
    {
      // Returns 0 for an empty name or a start past the data.
      if (start >= data.length || data[start] == 0) {
        return 0;
      }
      int len = 0;
      for (int i = start; i < data.length; i++) {
        if (data[i] != 0) {
          len++;
        } else {
          break;
        }
      }
      return len;
    }

    public int getEntryType()
    {
      return entryType;
    }

    public long getOffset()
    {
      return offset;
    }

    public long getNominalStartTime()
    {
      return nominalStartTime;
    }

    public int getNominalLayerNumber()
    {
      return nominalLayerNumber;
    }

    public int getNominalFrameNumber()
    {
      return nominalFrameNumber;
    }

    public String getName()
    {
      return name;
    }
  }
}
