/*
 * Returns the first three payload bytes as three separate values, read on each call with no
 * parsing step.
 */
package com.cytania.reader.mng.chunk;

import com.cytania.reader.png.chunk.AbstractChunk;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

public class PROMchunk extends AbstractChunk
{
  public static final String NAME = "";
  public static final int TYPE = AbstractChunk.name2int(NAME);

  public PROMchunk(byte[] data)
  {
    super(TYPE, data);
  }

  public PROMchunk(RandomAccessInput in, long dataOffset, int dataLength) throws IOException
  {
    super(TYPE, in, dataOffset, dataLength);
  }

  /**
   * Bytes are returned sign-extended, so 0xFF yields -1; these getters expect a payload of at
   * least three bytes.
   */
  public int getNewColorType()
  {
    return data[0];
  }

  public int getNewSampleDepth()
  {
    return data[1];
  }

  public int getFIllMethod()
  {
    return data[2];
  }
}
