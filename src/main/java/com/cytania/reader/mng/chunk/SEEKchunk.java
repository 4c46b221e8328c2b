/*
 * Treats the whole chunk payload as a segment name, decoding it with the platform default charset
 * on first request and caching it in segmentName.
 */
package com.cytania.reader.mng.chunk;

import com.cytania.reader.png.chunk.AbstractChunk;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

public class SEEKchunk extends AbstractChunk
{
  public static final String NAME = "";
  public static final int TYPE = AbstractChunk.name2int(NAME);
  String segmentName;

  public SEEKchunk(byte[] data)
  {
    super(TYPE, data);
  }

  public SEEKchunk(RandomAccessInput in, long dataOffset, int dataLength) throws IOException
  {
    super(TYPE, in, dataOffset, dataLength);
  }

  public String getSegmentName()
  {
    // The string is built once, and later calls return the cached instance.
    if (segmentName == null) {
      segmentName = new String(data);
    }
    return segmentName;
  }
}
