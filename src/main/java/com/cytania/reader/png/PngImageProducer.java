/*
 * Adapts a PngReader to the AWT image producer model. The constructor copies the reader's region
 * of interest, picks delivery hints from the interlace method, builds the source ColorModel from
 * the PNG color type and bit depth, and registers a listener on the reader that is given that
 * model and this producer. Loading runs the reader through a PReader, and width and height are
 * always taken from the wrapped reader.
 */
package com.cytania.reader.png;

import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.png.chunk.PLTEchunk;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.IndexColorModel;
import java.io.IOException;

/**
 * <p>Produces java.awt.Image from the data of a PngReader.</p>
 */
public class PngImageProducer extends ImageProducerAdapter {

  PngReader pngReader;
  PReader pReader;

  public PngImageProducer(PngReader reader) throws IOException {
    super(reader.getFileInfo().getImageInfo(0));
    pngReader = reader;

    roi = reader.roi;
    // Non-interlaced data (method 0) adds the single-pass and single-frame hints; any other method
    // gets only the ordering and complete-scanline hints.
    if (reader.chunks.getInterlaceMethod() == 0) {
      hints = ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME;
    } else {
      hints = ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES;
    }
    pReader = new PReader(reader, 7, false);
    // The color model has to be built before the listener, because the listener is constructed
    // with it.
    sourceColorModel = colorModel(reader.chunks.getColorType(), reader.getBPS());
    reader.addEventListener(new ProducerListener(sourceColorModel, this));
  }

  public int getWidth() {
    return pngReader.getWidth();
  }

  public int getHeight() {
    return pngReader.getHeight();
  }

  protected void loadImage() throws IOException {
    pReader.readPNG();
  }

  /**
   * Creates gray scale ColorModel for given bitDepth
   *
   * @param bitDepth bits per sample
   * @return gray ColorModel
   */
  static ColorModel grayColorModel(int bitDepth) {
    switch (bitDepth) {
      case 1:
      case 2:
      case 4:
      case 8:
        break;
      // 16-bit samples reuse the 8-bit gray table, and any depth outside 1, 2, 4, 8 and 16 is
      // rejected.
      case 16:
        bitDepth = 8;
        break;
      default:
        throw new IllegalArgumentException(strings[2]);
    }
    // Each index i maps to i*255/(2^bitDepth-1), so at depth 4 index 15 gives 255 and index 8
    // gives 136.
    byte[] arr = new byte[256];
    for (int i = 0; i < arr.length; i++) {
      arr[i] = (byte) (i * 255 / ((1 << bitDepth) - 1));
    }
    return new IndexColorModel(bitDepth, 256, arr, arr, arr);
  }

  /**
   * Constructs the ColorModel for the given PNG color type and bit depth
   */
  private ColorModel colorModel(int colorType, int bitDepth) {
    switch (colorType) {
      case 0:
      case 4:
        return grayColorModel(bitDepth);
      case 2:
      case 6:
        return ColorModel.getRGBdefault();
      case 3:
        // If the palette chunk has not been parsed yet, the reader is pre-read once and the lookup
        // retried; a failed pre-read is only printed, which leaves the palette empty.
        PLTEchunk plte = (PLTEchunk) pngReader.chunks.get(strings[1], 0);
        if (plte == null) {
          try {
            pngReader.preRead();
            plte = (PLTEchunk) pngReader.chunks.get(strings[1], 0);
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        // The table covers every index the depth allows, e.g. 16 entries and 48 RGB bytes at depth
        // 4; short or missing palette data leaves the rest black.
        int entries = (int) Math.pow(2, bitDepth);
        byte[] plt = new byte[entries * 3];
        if (plte != null) {
          byte[] plteData = plte.getData();
          if (plteData != null) {
            System.arraycopy(plteData, 0, plt, 0, Math.min(plteData.length, plt.length));
          }
        }
        return new IndexColorModel(bitDepth, entries, plt, 0, false);
      default:
        throw new IllegalArgumentException(strings[0] + colorType);
    }
  }

  private static String[] strings = {decode(""), decode(""), decode("")};

  // Strings are stored XOR-encoded with a five value key
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 73;
          break;
        case 1:
          key = 67;
          break;
        case 2:
          key = 103;
          break;
        case 3:
          key = 105;
          break;
        default:
          key = 93;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
