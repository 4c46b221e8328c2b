/*
 * Parses a chunk payload into one target record followed by a list of source records. It uses the
 * readShort, readByte and readInt helpers from AbstractChunk, which all advance the shared cursor
 * p over data. init resets that cursor, reads the fixed target header, then reads source records
 * until the cursor reaches the end of the payload. Each record is copied into an immutable
 * SourceData and appended to sources, and the getters return what init stored.
 */
package com.cytania.reader.mng.chunk;

import com.cytania.reader.png.chunk.AbstractChunk;
import com.cytania.uio.RandomAccessInput;
import com.cytania.util.Vector;

import java.io.IOException;

public class PASTchunk extends AbstractChunk
{
  public static final String NAME = "";
  public static final int TYPE = AbstractChunk.name2int(NAME);

  //Target image data
  int destinationID;
  int targetDeltaType;
  int targetX;
  int targetY;
  /**
   * Holds SourceData objects in payload order; getSource indexes into it and getSourcesCount
   * reports its size.
   */
  Vector sources = new Vector();
  /**
   * These fields are scratch space that init reuses for every source record, so after parsing they
   * hold the values of the last record read.
   */
  private int sourceID;
  private int compositionMode;
  private int orientation;
  private int offsetOrigin;
  private int offsetX;
  private int offsetY;
  private int boundaryOrigin;
  private int left;
  private int right;
  private int top;
  private int bottom;

  public PASTchunk(byte[] data)
  {
    super(TYPE, data);
  }

  public PASTchunk(RandomAccessInput in, long dataOffset, int dataLength) throws IOException
  {
    super(TYPE, in, dataOffset, dataLength);
  }

  protected void init()
  {
    // Resets the inherited cursor so parsing starts at the first payload byte.
    p = 0;
    destinationID = readShort();
    targetDeltaType = readByte();
    targetX = readInt();
    targetY = readInt();
    // The cursor is tested only before each record, so a record is read in full once started; if
    // no bytes follow the target header, sources stays empty.
    for (; p < data.length; ) {
      sourceID = readShort();
      compositionMode = readByte();
      orientation = readByte();
      offsetOrigin = readByte();
      offsetX = readInt();
      offsetY = readInt();
      boundaryOrigin = readByte();
      left = readInt();
      right = readInt();
      top = readInt();
      bottom = readInt();
      sources.add(new SourceData(sourceID, compositionMode, orientation, offsetOrigin,
          offsetX, offsetY, boundaryOrigin, left, right, top, bottom));
    }
  }

  public int getDestinationID()
  {
    return destinationID;
  }

  public int getTargetDeltaType()
  {
    return targetDeltaType;
  }

  public int getTargetX()
  {
    return targetX;
  }

  public int getTargetY()
  {
    return targetY;
  }

  /**
   * num is a position in payload order, from 0 to getSourcesCount() - 1.
   */
  public SourceData getSource(int num)
  {
    return (SourceData) sources.elementAt(num);
  }

  public int getSourcesCount()
  {
    return sources.size();
  }

  /**
   * Immutable copy of one source record; its fields follow the order in which init reads them.
   */
  public static class SourceData
  {

    public final int sourceID;
    public final int compositionMode;
    public final int orientation;
    public final int offsetOrigin;
    public final int offsetX;
    public final int offsetY;
    public final int boundaryOrigin;
    public final int left;
    public final int right;
    public final int top;
    public final int bottom;

    public SourceData(int sourceID,
                      int compositionMode,
                      int orientation,
                      int offsetOrigin,
                      int offsetX,
                      int offsetY,
                      int boundaryOrigin,
                      int left,
                      int right,
                      int top,
                      int bottom)
    {
      this.sourceID = sourceID;
      this.compositionMode = compositionMode;
      this.orientation = orientation;
      this.offsetOrigin = offsetOrigin;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.boundaryOrigin = boundaryOrigin;
      this.left = left;
      this.right = right;
      this.top = top;
      this.bottom = bottom;
    }
  }
}
