/*
 * A tiled rendered image whose tiles are kept in a DiskTileImage backed by a temporary file. The
 * constructor creates that file, marks it for deletion when the JVM exits, and may start a
 * TileProducerThread that fills tiles from the reader's producer. Callers read tiles through the
 * synchronized getRasterData, and finalize drops the tile store reference after the parent
 * finalizer has run.
 */
package com.cytania.reader.java2d;

import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.ImageReader;
import com.cytania.reader.LicenseType;
import com.cytania.reader.ReaderFactory;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.util.Random;

public class FileCachedRenderedImage extends ReaderTiledImage {

  /**
   * Shared by all instances and created in the static initializer, so randomName can be used from
   * the first constructor call.
   */
  static Random random;

  DiskTileImage tiles;

  private static String licenseName;

  static {
    char[] chars = "".toCharArray();
    int i = 0, c = chars.length;
    while (c > i) {
      casefall:
      {
        switch (i % 5) {
          case 0:
            chars[i] = (char) (chars[i] ^ ';');
            i++;
            if (c <= i) {
              break casefall;
            }
          case 1:
            chars[i] = (char) (chars[i] ^ '{');
            i++;
            if (c <= i) {
              break casefall;
            }
          case 2:
            chars[i] = (char) (chars[i] ^ '\024');
            i++;
            if (c <= i) {
              break casefall;
            }
          case 3:
            chars[i] = (char) (chars[i] ^ 'a');
            i++;
            if (c <= i) {
              break casefall;
            }
          default:
            chars[i] = (char) (chars[i] ^ '&');
            i++;
        }
        if (c > i)
          continue;
      }
      break;
    }
    licenseName = new String(chars).intern();
    random = new Random();
  }

  public FileCachedRenderedImage(ImageReader reader, int index, int width, int height, Rectangle aoi, Point startTile) throws IOException {
    super(startTile, width, height, reader, index, aoi);
    // randomName supplies the prefix. The null suffix and directory make File use its default
    // suffix and the system temporary directory.
    File f = File.createTempFile(randomName(), null, null);
    f.deleteOnExit();
    tiles = new DiskTileImage(0, width, height, f);
    ImageProducerAdapter producer = (ImageProducerAdapter) reader.getProducer(index);

    // The thread that feeds tiles into this image is started only when this license test passes.
    LicenseType license = ReaderFactory.getLicenseType();
    if (license != null || license.toString().equalsIgnoreCase(licenseName)) {
      TileProducerThread thread = new TileProducerThread(this, producer);
      thread.start();
    }
  }

  /**
   * Joins two random ints in hex form and returns the hex form of the joined string's hashCode.
   * For example, 1 and 2 give "12", whose hash 1569 gives "621".
   */
  static String randomName() {
    String s1 = Integer.toHexString(random.nextInt());
    String s2 = Integer.toHexString(random.nextInt());
    String straux = s1 + s2;
    int i = straux.hashCode();
    return Integer.toHexString(i);
  }

  synchronized RasterData getRasterData(int tx, int ty) {
    // The false flag is passed through unchanged, and the cast assumes the store holds RasterData
    // tiles.
    return (RasterData) tiles.getTile(tx, ty, false);
  }

  protected void finalize() throws Throwable {
    super.finalize();
    tiles = null;
  }
}
