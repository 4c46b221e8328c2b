/*
 * Decodes a baseline JPEG scan limited to a region rounded out to 8-pixel boundaries, and uses a
 * BitSavingHuffmanDecoder so the raw bits of blocks inside that region are captured. decodeBuffer
 * walks the scan one row of MCUs at a time. For each block it decides whether to save bits,
 * decodes the block, and posts BLOCK_READ when bits were saved. Unless ready is set, it then runs
 * an inverse DCT into pooled blocks that are pushed and flushed. Listeners can call writeBits to
 * copy the latest block's bits. Decoding ends with FINISHED and an ImageEndException once rows
 * pass the region's bottom.
 */
package com.cytania.reader.jpeg;

import com.cytania.java.ActionEvent;
import com.cytania.java.Rectangle;
import com.cytania.reader.marker.ComponentSpecification;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.io.BitOutputStream;

import java.io.IOException;

/**
 * RoiBaselineDecoder decodes selected Region of Interest of {@link JpegReader}
 */
class RoiBaselineDecoder extends BaselineDecoder {

  private static String imageEndMessage = dc("");

  public static final String BLOCK_READ = dc("");
  public static final String FINISHED = dc("");

  boolean ready;

  /**
   * decoder which keeps the bits read for the current block
   */
  BitSavingHuffmanDecoder cachedDecoder;
  float[][] workBlock = new float[8][8];
  public static final int blockEventSID = 1;

  public RoiBaselineDecoder(RandomAccessInput in, JpegReader jr, Rectangle roi) throws IOException {
    super(in, 1, jr, alignToBlock(roi));
  }

  @Override
  protected HuffmanDecoder createDecoder() {
    // Creates the decoder lazily and returns that same instance on every later call, so all
    // decoding shares one captured-bits buffer.
    if (cachedDecoder == null) {
      cachedDecoder = new BitSavingHuffmanDecoder();
    }
    return cachedDecoder;
  }

  @Override
  protected void createBlocks() {
    for (int i = 0; i < blocks.length; i++) {
      // Each output block is 8/subsampling samples per side; for example, subsampling 2 gives 4x4
      // blocks.
      blocks[i] = new float[8 / subsampling][8 / subsampling];
    }
  }

  @Override
  protected void dispatchBlockEvent(String command) {
    post(new ActionEvent(this, command, blockEventSID));
  }

  // align x, y and width, height to 8
  static Rectangle alignToBlock(Rectangle r) {
    if (r != null) {
      // align down to 8
      int x = r.x & ~7;
      int y = r.y & ~7;
      // align up to 8
      int w = (r.width + 7) & ~7;
      int h = (r.height + 7) & ~7;
      r = new Rectangle(x, y, w, h);
    }
    return r;
  }

  @Override
  protected void decodeBuffer(RandomAccessInput input, long fileOffset, int dataSize) throws IOException, ScanEndException, BadFormatException, ImageEndException {
    ComponentSpecification[] css = sof.getCss();
    int samplesPerMcu = 0;
    int kk = 0;
    while (kk < css.length) {
      ComponentSpecification cs = css[kk++];
      samplesPerMcu += cs.Hi * cs.Vi;
    }
    getWidth();
    if (roi != null) {
      int roiStart = roi.x * samplesPerMcu;
      int roiEnd = (roi.x + roi.width) * samplesPerMcu;
    }
    int mcusInRow = sof.getMCUsInRow();
    int x = 0;
    while (true) {

      // The absolute position is fileOffset plus the input pointer, and the loop stops once that
      // position reaches dataSize.
      if (fileOffset + input.getFilePointer() >= dataSize)
         {break;}

      x = 0;
      for (int r = 0; r < mcusInRow; r++) {

        MemoryBlock mb = blockPool.getFreeBlock();
        Object[] mbBlocks = mb.objects;
        for (int n = 0; n < sof.getNb(); n++) {

          // Once currentRow is past the region's bottom edge, no further data is needed, so
          // listeners get FINISHED and the scan is ended by exception.
          if (roi != null && roi.y + roi.height < currentRow) {
            // image data finished before file ends
            dispatchBlockEvent(FINISHED);
            throw new ImageEndException(imageEndMessage);
          }

          if (roi != null && currentRow <= roi.y + roi.height) {
            // x grows by 8 per MCU. A block counts as inside when x lies within the region's
            // horizontal span, with the right edge included, and the row has reached the region's
            // top rounded down to a multiple of 8.
            boolean blockInRoi = x >= roi.x && x <= roi.x + roi.width && currentRow >= (roi.y & 0xfff8);
            ((BitSavingHuffmanDecoder) huffmanDecoder).setSaveBits(blockInRoi);
          } else
            {((BitSavingHuffmanDecoder) huffmanDecoder).setSaveBits(false);}

          float[][] block = huffmanDecoder.decodeBlock(workBlock, sof.getMcuTa()[n], sof.getMcuTd()[n], sof.getMcuTq()[n], sof.getNfPtr()[n]);

          // BLOCK_READ is posted while the decoder still holds this block's bits; the next
          // decodeBlock call resets them.
          if (cachedDecoder.saveBits)
             {dispatchBlockEvent(BLOCK_READ);}

          if (!ready) {
            float[][] fb = (float[][]) (blocks[r * sof.getNb() + n]);

            // Rows lying more than 8 above the region skip the IDCT, and the untouched block is
            // stored instead.
            if (roi != null && currentRow + 8 < roi.y) {
              mbBlocks[n] = fb;
              continue;
            }

            if (subsampling == 8) {
              mbBlocks[n] = Idct.idct2dSpeed(block, fb, subsampling);
              continue;
            }
            if (subsampling == 8) {
              mbBlocks[n] = Idct.idct2dQuality8(block, fb);
              continue;
            }

            mbBlocks[n] = Idct.idct2d(block, fb, subsampling);
          }
        }

        x += 8;
        push(mb);
      }

      // Each completed MCU row is flushed and then its pooled blocks are freed before the next row
      // begins.
      if (!ready)
       {McuFlusher.flush(this);}

      blockPool.freeBlocks();

    }

  }

  public void writeBits(BitOutputStream out) throws IOException {
    // Delegates to the cached decoder, which throws IOException unless saving was on and the last
    // block decoded.
    cachedDecoder.writeBits(out);
  }

  // decodes a string constant
  private static String dc(String s) {
    // Uses the same XOR scheme as the other decoder class but with different per-position keys,
    // then interns the result.
    char[] arr = s.toCharArray();
    for (int i = 0; i < arr.length; i++) {
      int cm;
      switch (i % 5) {
        case 0: cm = 52; break;
        case 1: cm = 42; break;
        case 2: cm = 109; break;
        case 3: cm = 12; break;
        default: cm = 111; break;
      }
      arr[i] = (char) (arr[i] ^ cm);
    }
    return new String(arr).intern();
  }
}
