/*
 * Static helpers that turn reader output into java.awt images and find embedded ICC profiles,
 * mostly by delegating to ReaderUtilsBase. Profiles are looked up per format: Photoshop image
 * resource 0x40f for PSD and TIFF, the TIFF ICC tag, or JPEG APP2 markers put back together in
 * sequence order. getAsRenderedImage chooses a tiled image backed by memory, by a temporary file
 * or by direct reads, depending on the reader type and memMode. applyBackground flattens ARGB
 * transparency onto a solid colour. The static initializer fills the strings array used for a
 * marker name and a property key.
 */
package com.cytania.reader.java2d;

import com.adobe.xmp.XMPException;
import com.adobe.xmp.XMPMeta;
import com.cytania.reader.ImageProcOptions;
import com.cytania.reader.ImageReader;
import com.cytania.reader.Cytania;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.marker.ICCApp2;
import com.cytania.reader.marker.JpegMetadataReader;
import com.cytania.reader.ps6.ImageResourceBlock;
import com.cytania.reader.ps6.PSDReader;
import com.cytania.reader.ps6.PSDutils;
import com.cytania.reader.tiff.IFDEntry;
import com.cytania.reader.tiff.IFDEntryMeta;
import com.cytania.reader.tiff.ImageFileDirectory;
import com.cytania.reader.tiff.TiffReader;
import com.cytania.reader.tiff.XMLUtil;
import com.cytania.reader.xmp.XMP;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.UIOStreamBuilder;
import com.cytania.uio.io.ByteArray2DInputStream;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;

public class MetadataUtils2 extends ReaderUtilsBase {

  public static Image getAsBufferedImage(ImageProcOptions options, boolean inSRGB) throws IOException {
    return readBufferedImage(options, inSRGB);
  }

  public static Image getAsBufferedImage(int[] pixels, Dimension size, boolean inSRGB) {
    return createIntImage(pixels, inSRGB, size.width, size.height);
  }

  public static Image getAsBufferedImage(byte[] pixels, Dimension size) {
    return createByteImage(pixels, size.width, size.height);
  }

  public static Image getAsBufferedImage(byte[] pixels, ColorModel cm, Dimension size) {
    return createImageWithModel(pixels, cm, size.width, size.height);
  }

  /**
   * When the options carry a scale, the call takes the scaling path. Otherwise the reader and
   * index from the options are used with the given source.
   */
  public static Image readCMYK(Object source, ImageProcOptions options) throws IOException {
    if (options.getScale() != null) {
      return readCMYKScaled(options, source);
    }
    return readCMYKImage(options.getImageReader(), options.getIndex(), source);
  }

  public static Image readCMYK(ImageProcOptions options) throws IOException {
    // A profile embedded in the image wins. The property named by strings[1] is read only when no
    // profile is found, and its value goes to ICC_Profile.getInstance as a file name. If neither
    // step yields a profile, the method returns null.
    ICC_Profile profile = getICCProfile(options.getImageReader());

    if (profile == null) {
      String id = (String) Cytania.getProperty(strings[1]);
      if (id != null) {
        profile = ICC_Profile.getInstance(id);
      }
    }

    if (profile != null) {
      return readCMYK(profile, options);
    }
    return null;
  }

  public static ICC_Profile getICCProfile(PSDReader reader) {
    // Resource id 0x40f is the Photoshop ICC profile resource, and only the first matching block
    // is used.
    ImageResourceBlock[] irbs = PSDutils.getIRBs(reader, new int[]{0x40f});
    if (irbs.length > 0) {
      return ICC_Profile.getInstance(irbs[0].getData());
    }
    return null;
  }

  public static ICC_Profile getICCProfile(JpegReader reader) throws IOException {
    JpegMetadataReader meta = reader.getJpegMetadataReader();

    // A profile the metadata reader has already assembled is preferred, taking its first entry.
    byte[][] origICC = meta.getICCProfile();
    if (origICC.length > 0) {
      return ICC_Profile.getInstance(origICC[0]);
    }

    // Otherwise each marker named strings[0] is treated as one piece of a profile split across
    // markers. Sequence numbers start at 1 and decide each piece's slot, so markers stored out of
    // order still join correctly: with markers numbered 2, 3 and 1, piece 1 lands in data[0]. A
    // number outside 1..count throws IOException, and a repeated number overwrites its slot and
    // leaves another slot null.
    int l = meta.getMarkerCount(strings[0]);
    if (l > 0) {
      byte[][] data = new byte[l][];
      for (int i = 0; i < data.length; i++) {
        ICCApp2 marker = (ICCApp2) meta.getMarker(strings[0], i);
        int seq = marker.getMarkerSequenceNumber();
        if (seq < 1 || seq > data.length) {
          throw new IOException("Invalid ICC marker sequence number: " + seq);
        }
        data[seq - 1] = marker.getData();
      }
      // ByteArray2DInputStream reads the pieces one after another as a single stream.
      return ICC_Profile.getInstance(new ByteArray2DInputStream(data));
    }
    return null;
  }

  public static ICC_Profile getICCProfile(TiffReader reader) throws IOException {
    // Looks only at the first IFD.
    return getICCProfile(reader, 0);
  }

  public static ICC_Profile getICCProfile(TiffReader reader, int ifdIndex) throws IOException {
    // Photoshop resources stored in the IFD take priority over the TIFF ICC tag, whose raw bytes
    // are used as the profile.
    ImageResourceBlock[] irbs = PSDutils.getIRBs(reader.getIFD(ifdIndex).getIRBs(), new int[]{0x40f});
    if (irbs.length > 0) {
      return ICC_Profile.getInstance(irbs[0].getData());
    }
    IFDEntry entry = reader.getIFD(ifdIndex).getEntry(IFDEntryMeta.ICC_PROFILE);
    if (entry != null) {
      return ICC_Profile.getInstance(entry.getRawValue());
    }
    return null;
  }

  public static ICC_Profile getICCProfile(byte[] buf) throws IOException {
    // Wraps the bytes, or the file below, in a RandomAccessInput so that both use the stream-based
    // lookup.
    return getICCProfile(new UIOStreamBuilder(buf).create());
  }

  public static ICC_Profile getICCProfile(File f) throws IOException {
    return getICCProfile(new UIOStreamBuilder(f).create());
  }

  public static ICC_Profile getICCProfile(RandomAccessInput in) throws IOException {
    return readICCProfile(in);
  }

  public static ICC_Profile getICCProfile(ImageReader r) throws IOException {
    return findICCProfile(r);
  }

  public static void applyBackground(Image im, Color bg) {
    // The cast requires a BufferedImage, and any other Image type throws ClassCastException.
    BufferedImage bi = (BufferedImage) im;
    // only images with an alpha channel are blended
    switch (bi.getType()) {
      case BufferedImage.TYPE_INT_ARGB:
        break;
      default:
        return;
    }
    int red = bg.getRed();
    int green = bg.getGreen();
    int blue = bg.getBlue();

    ColorModel model = bi.getColorModel();

    Raster raster = bi.getRaster();
    // A single element buffer is allocated here and reused for every pixel.
    Object data = raster.getDataElements(0, 0, null);

    for (int y = 0; y < bi.getHeight(); y++) {
      for (int x = 0; x < bi.getWidth(); x++) {
        raster.getDataElements(x, y, data);
        int alpha = model.getAlpha(data);
        if (alpha != 255) {
          // The pixel colour is weighted by alpha/255 and the background by the remainder. For
          // example, alpha 64 with red 200 over a background red of 0 gives opacity of about
          // 0.749, so r = (int)(200 * 0.251) = 50. Fully opaque pixels are skipped, and each
          // blended pixel is written back with full alpha.
          float opacity = 1 - (alpha / 255f);
          int r = (int) (model.getRed(data) * (1 - opacity) + red * opacity);
          int g = (int) (model.getGreen(data) * (1 - opacity) + green * opacity);
          int b = (int) (model.getBlue(data) * (1 - opacity) + blue * opacity);
          bi.setRGB(x, y, 0xff000000 | r << 16 | g << 8 | b);
        }
      }
    }
  }

  public static RenderedImage getAsRenderedImage(ImageProcOptions ipo, Integer imageWidth, Integer imageHeight, Integer memMode) throws IOException {
    ImageReader reader = ipo.getImageReader();
    int index = ipo.getIndex();
    Rectangle area = ipo.getRoi();
    // Only JPEG readers with a memMode other than 0 get a cached image: 2 selects file-backed
    // tiles and any other non-zero value selects memory-backed tiles. Every other case reads tiles
    // directly through ReaderTiledImage. memMode, imageWidth and imageHeight are unboxed, so they
    // must not be null on the paths that use them.
    if (reader instanceof JpegReader && memMode.intValue() != 0) {
      ReaderTiledImage image;

      if (memMode.intValue() == 2) {
        image = new FileCachedRenderedImage(reader, index, imageWidth, imageHeight, area, new Point());
      } else {
        image = new MemoryCachedRenderedImage(reader, index, imageWidth, imageHeight, area, new Point());
      }
      try {
        // Pauses 100 ms before returning a cached image, and an interrupt only ends the pause
        // early.
        Thread.sleep(100);
      } catch (InterruptedException e) {
        // thats ok
      }
      return image;
    }
    return new ReaderTiledImage(new Point(), imageWidth, imageHeight, reader, index, area);
  }

  /**
   * Prints the XMP and the XML form of every IFD of a TIFF file.
   */
  public static void main(String[] args) throws IOException, XMPException {
    // The first argument is the TIFF path. All XMP dumps are printed before all XML dumps,
    // followed by the reader's own debug output.
    String filename = args[0];
    TiffReader tiffReader = new TiffReader(new File(filename));

    int length = tiffReader.getIFDCount();
    for (int i = 0; i < length; i++) {
      XMPMeta xmpMetadata = XMP.toXMP(tiffReader.getIFD(i));
      System.out.println(xmpMetadata.dumpObject());
    }
    for (int i = 0; i < length; i++) {
      ImageFileDirectory dir = tiffReader.getIFD(i);
      System.out.println(XMLUtil.toXML(dir));
    }
    tiffReader.debug();
  }

  private static String[] strings;

  static {
    // All three entries are built with the same five-position XOR loop and interned. strings[0] is
    // the marker name used to collect ICC pieces from JPEG markers, and strings[1] is the property
    // key for a fallback profile.
    strings = new String[3];
    char[] chars = "".toCharArray();
    int i = 0, c = chars.length;
    while (c > i) {
      casefall:
      {
        switch (i % 5) {
          case 0:
            chars[i] = (char) (chars[i] ^ 'p');
            i++;
            if (c <= i) {
              break casefall;
            }
          case 1:
            chars[i] = (char) (chars[i] ^ '\r');
            i++;
            if (c <= i) {
              break casefall;
            }
          case 2:
            chars[i] = (char) (chars[i] ^ '\023');
            i++;
            if (c <= i) {
              break casefall;
            }
          case 3:
            chars[i] = (char) (chars[i] ^ '7');
            i++;
            if (c <= i) {
              break casefall;
            }
          default:
            chars[i] = (char) (chars[i] ^ 'i');
            i++;
        }
        if (c > i)
          continue;
      }
      break;
    }
    strings[0] = new String(chars).intern();
    // The loop variables are reset so the same key sequence starts again at position 0 for each
    // entry.
    chars = "".toCharArray();
    i = 0;
    c = chars.length;
    while (c > i) {
      casefall:
      {
        switch (i % 5) {
          case 0:
            chars[i] = (char) (chars[i] ^ 'p');
            i++;
            if (c <= i) {
              break casefall;
            }
          case 1:
            chars[i] = (char) (chars[i] ^ '\r');
            i++;
            if (c <= i) {
              break casefall;
            }
          case 2:
            chars[i] = (char) (chars[i] ^ '\023');
            i++;
            if (c <= i) {
              break casefall;
            }
          case 3:
            chars[i] = (char) (chars[i] ^ '7');
            i++;
            if (c <= i) {
              break casefall;
            }
          default:
            chars[i] = (char) (chars[i] ^ 'i');
            i++;
        }
        if (c > i) {
          continue;
        }
      }
      break;
    }
    strings[1] = new String(chars).intern();
    chars = "".toCharArray();
    i = 0;
    c = chars.length;
    while (c > i) {
      casefall:
      {
        switch (i % 5) {
          case 0:
            chars[i] = (char) (chars[i] ^ 'p');
            i++;
            if (c <= i) {
              break casefall;
            }
          case 1:
            chars[i] = (char) (chars[i] ^ '\r');
            i++;
            if (c <= i) {
              break casefall;
            }
          case 2:
            chars[i] = (char) (chars[i] ^ '\023');
            i++;
            if (c <= i) {
              break casefall;
            }
          case 3:
            chars[i] = (char) (chars[i] ^ '7');
            i++;
            if (c <= i) {
              break casefall;
            }
          default:
            chars[i] = (char) (chars[i] ^ 'i');
            i++;
        }
        if (c > i) {
          continue;
        }
      }
      break;
    }
    strings[2] = new String(chars).intern();
  }
}
