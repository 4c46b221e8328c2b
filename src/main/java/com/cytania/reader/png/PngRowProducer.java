/*
 * Turns image pixels into PNG rows and passes them one at a time to a PngEncoder's writeRow. Each
 * subclass fills width and height; the image and reader variants also set the encoder's header,
 * bytesPerRow and bytesPerPixel before send runs, while the raw variant reads a header that must
 * already be set. send splits a byte array into equal rows or unpacks packed ARGB ints into
 * gray+alpha, RGB or RGBA bytes depending on the header's color type.
 */
package com.cytania.reader.png;

import com.cytania.reader.ArrayImageConsumer;
import com.cytania.reader.ColorInfo;
import com.cytania.reader.ImageReader;
import com.cytania.reader.png.chunk.IHDRchunk;

import java.awt.Image;
import java.io.IOException;

abstract class PngRowProducer {

  PngEncoder encoder;
  int width;
  int height;

  public PngRowProducer(PngEncoder encoder) {
    this.encoder = encoder;
  }

  /**
   * Iterate and send rows to encoder
   */
  abstract void produce() throws IOException;

  /**
   * Requires height greater than zero, because both branches divide by it.
   */
  protected void send(Object data) throws IOException {
    if (data instanceof byte[]) {
      byte[] byteData = (byte[]) data;
      // A byte array is split evenly, so 300 bytes with height 10 become ten 30-byte rows.
      int rowLength = byteData.length / height;
      byte[] row = new byte[rowLength];
      for (int y = 0; y < height; y++) {
        System.arraycopy(byteData, y * rowLength, row, 0, rowLength);
        encoder.writeRow(row);
      }
    }
    if (data instanceof int[]) {
      int[] intData = (int[]) data;
      // Row size is pixels per row times bytesPerPixel, e.g. width 100 at 4 bytes per pixel gives
      // 400 bytes; this one buffer is overwritten for every row.
      byte[] row = new byte[intData.length / height * encoder.bytesPerPixel];
      for (int y = 0; y < height; y++) {
        int index = y * width;
        int pixel;
        int p = 0;
        for (int x = 0; x < width; x++) {
          pixel = intData[index + x];
          int r = (pixel >> 16) & 0xFF;
          int g = (pixel >> 8) & 0xFF;
          int b = pixel & 0xFF;
          row[p++] = (byte) r;
          // Color type 4 keeps only the red byte as its gray sample, and types 6 and 4 append the
          // top byte as alpha, so 0x80FF4020 becomes FF 40 20 80 under type 6 and FF 80 under type
          // 4.
          if (encoder.header.colorType != 4) {
            row[p++] = (byte) g;
            row[p++] = (byte) b;
          }
          if (encoder.header.colorType == 6 || encoder.header.colorType == 4) {
            int a = (pixel >> 24) & 0xFF;
            row[p++] = (byte) a;
          }
        }
        encoder.writeRow(row);
      }
    }
  }

  public static class ImageRowProducer extends PngRowProducer {

    Image image;
    ArrayImageConsumer consumer;

    public ImageRowProducer(Image image, PngEncoder encoder) {
      super(encoder);
      this.image = image;
      this.consumer = new ArrayImageConsumer(1);
    }

    /**
     * loadArray must run first, because the header is built from the width and height it takes
     * from the consumer; the output is always 8-bit with color type 2.
     */
    void produce() throws IOException {
      Object data = loadArray();
      encoder.header = new IHDRchunk(width, height, 8, 2, 0);
      // Both sizes round bits up to whole bytes: width 100 at 8 bits and 3 samples gives
      // (2400+7)/8 = 300 bytes per row and 3 per pixel.
      encoder.bytesPerRow = (encoder.header.width * encoder.header.bitDepth * PngReader.getSPP(encoder.header.colorType) + 7) / 8;
      encoder.bytesPerPixel = (encoder.header.bitDepth * PngReader.getSPP(encoder.header.colorType) + 7) / 8;
      send(data);
    }

    private Object loadArray() {
      image.getSource().startProduction(consumer);
      // The array and dimensions are read from the consumer as soon as startProduction returns.
      Object data = consumer.getArray();
      height = consumer.getHeight();
      width = consumer.getWidth();
      return data;
    }
  }

  public static class RawRowProducer extends PngRowProducer {

    byte[] data;
    int samplesPerPixel;
    int bitDepth;

    /**
     * The encoder's header must already be set, since width, height, sample count and bit depth
     * are all read from it here.
     */
    public RawRowProducer(PngEncoder encoder, byte[] data) {
      super(encoder);
      width = encoder.header.width;
      height = encoder.header.height;
      this.data = data;
      samplesPerPixel = PngReader.getSPP(encoder.header.colorType);
      bitDepth = encoder.header.bitDepth;
    }

    void produce() throws IOException {
      // The data must hold height tightly packed rows of this length, e.g. width 10 with one 1-bit
      // sample gives 2 bytes per row; a shorter array makes arraycopy throw.
      int rowLength = (width * samplesPerPixel * bitDepth + 7) / 8;
      byte[] row = new byte[rowLength];
      for (int y = 0; y < height; y++) {
        System.arraycopy(data, y * rowLength, row, 0, rowLength);
        encoder.writeRow(row);
      }
    }
  }

  public static class ReaderRowProducer extends PngRowProducer {

    ImageReader reader;
    int imageIndex;

    private static String[] strings = {decode(""), decode("")};

    public ReaderRowProducer(PngEncoder encoder, ImageReader reader, int imageIndex) throws IOException {
      super(encoder);
      this.reader = reader;
      this.imageIndex = imageIndex;
      ColorInfo colorInfo = reader.getColorInfo(imageIndex);
      // Only the first sample's bit depth goes into the header.
      int bitDepth = colorInfo.getBitsPerSample(0);

      int colorType;
      int spp = colorInfo.getSamplesPerPixel();
      // Samples per pixel choose the PNG color type: one sample is palette (3) when the first
      // color name equals strings[0], else gray (0); two is gray with alpha (4), three RGB (2),
      // four RGBA (6), and any other count throws.
      switch (spp) {
        case 1:
          if (colorInfo.getColorNames()[0].equals(strings[0])) {
            colorType = 3;
          } else {
            colorType = 0;
          }
          break;
        case 2:
          colorType = 4;
          break;
        case 3:
          colorType = 2;
          break;
        case 4:
          colorType = 6;
          break;
        default:
          throw new RuntimeException(strings[1] + spp);
      }
      width = reader.getWidth(imageIndex);
      height = reader.getHeight(imageIndex);
      encoder.header = new IHDRchunk(width, height, bitDepth, colorType, 0);
      encoder.bytesPerRow = (encoder.header.width * encoder.header.bitDepth * PngReader.getSPP(encoder.header.colorType) + 7) / 8;
      encoder.bytesPerPixel = (encoder.header.bitDepth * PngReader.getSPP(encoder.header.colorType) + 7) / 8;
    }

    void produce() throws IOException {
      // The reader's array goes through send, which splits byte data into rows or unpacks int
      // pixels by the color type fixed in the constructor.
      Object data = reader.getAsArray(imageIndex, false);
      send(data);
    }

    // Strings are stored XOR-encoded with a five value key
    private static String decode(String s) {
      char[] chars = s.toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int key;
        switch (i % 5) {
          case 0:
            key = 69;
            break;
          case 1:
            key = 40;
            break;
          case 2:
            key = 104;
            break;
          case 3:
            key = 89;
            break;
          default:
            key = 67;
            break;
        }
        chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
    }
  }
}
