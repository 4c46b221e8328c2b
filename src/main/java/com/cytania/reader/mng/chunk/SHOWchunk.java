/*
 * Decodes a payload of two, four or five bytes into a first image id, a last image id and a show
 * mode, which the getters return. The constants list mode numbers 0 to 7.
 */
package com.cytania.reader.mng.chunk;

import com.cytania.reader.png.chunk.AbstractChunk;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

public class SHOWchunk extends AbstractChunk
{
  public static final String NAME = "";
  public static final int TYPE = AbstractChunk.name2int(NAME);

  public static final int SET_VISIBLE_AND_DISPLAY = 0;
  public static final int SET_INVISIBLE = 1;
  public static final int DISPLAY_VISIBLE = 2;

  public static final int SET_VISIBLE = 3;
  public static final int TOGGLE_VISIBLE_AND_DISPLAY = 4;
  public static final int TOGGLE_VISIBLE = 5;

  public static final int SET_NEXT_VISIBLE_AND_DISPLAY = 6;
  public static final int SET_NEXT_VISIBLE = 7;

  int firstImage;
  int lastImage;
  int showMode;

  public SHOWchunk(byte[] data)
  {
    super(TYPE, data);
  }

  public SHOWchunk(RandomAccessInput in, long dataOffset, int dataLength) throws IOException
  {
    super(TYPE, in, dataOffset, dataLength);

  }

  /**
   * Ids are two-byte big-endian unsigned values, so bytes 0x01, 0x02 give 258. Two bytes set last
   * equal to first with mode 0; four bytes add a last id; five bytes also add a signed mode byte.
   * Any other length leaves last and mode unchanged, and init expects at least two bytes.
   */
  protected void init()
  {
    int pos = 0;
    firstImage = ((data[pos++] & 0xff) << 8) | (data[pos++] & 0xff);
    if (data.length == 2) {
      lastImage = firstImage;
      showMode = 0;
      return;
    }
    if (data.length == 4) {
      lastImage = ((data[pos++] & 0xff) << 8) | (data[pos++] & 0xff);
      showMode = 0;
      return;
    }
    if (data.length == 5) {
      lastImage = ((data[pos++] & 0xff) << 8) | (data[pos++] & 0xff);
      showMode = data[pos++];
    }
  }

  public int getFirstImage()
  {
    return firstImage;
  }

  public int getLastImage()
  {
    return lastImage;
  }

  public int getShowMode()
  {
    return showMode;
  }
}
