package com.cytania.reader.bmp;

import com.cytania.java.Rectangle;
import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.ColorInfo;
import com.cytania.reader.ColorInfoBuilder;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.pro.ColorTable;
import com.cytania.reader.tiff.Rational;
import com.cytania.reader.tiff.type.Orientation;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.ReadUtil;
import com.cytania.uio.UIOStreamBuilder;

import java.awt.image.DirectColorModel;
import java.io.File;
import java.io.IOException;

/**
 * BMP reader (40-byte or longer info header, or the 12-byte core header): 1, 4, 8, 16, 24 and 32 bits,
 * uncompressed, RLE8, RLE4 and bitfields.
 */
public class BmpReader extends AbstractImageReader {

    BMPFileHeader fileHeader;
    BitmapInfoHeader infoHeader;
    /**
     * ARGB colour table; null for 8-bit grey images and images without palette
     */
    int[] palette;
    DirectColorModel colorModel16;
    DirectColorModel colorModel32;
    boolean useBitfields32;
    Rectangle roi;

    public BmpReader(File file, boolean bufferize) throws IOException {
        this(new UIOStreamBuilder(file).setBuffered(bufferize).create());
    }

    public BmpReader(byte[] data) throws IOException {
        this(new UIOStreamBuilder(data).create());
    }

    public BmpReader(RandomAccessInput in) throws IOException {
        this.ro = in;
        // Every BMP header field and pixel value is little endian, so this must be set before the
        // headers are read.
        in.setByteOrder(RandomAccessInput.LITTLE_ENDIAN);
        fileHeader = new BMPFileHeader(in);
        infoHeader = new BitmapInfoHeader(in);
        // table has entryLength bytes per palette entry for 8 bits or fewer; for bitfields it
        // holds 12 bytes of masks.
        byte[] table = BmpColorTable.createTabelle(infoHeader, in);
        if (infoHeader.bitCount <= 8) {
            int n = infoHeader.entryLength;
            palette = new int[table.length / n];
            // Only an 8-bit table of exactly 256 entries can be grey, and only if entry i equals
            // opaque i, i, i.
            boolean grey = infoHeader.bitCount == 8 && palette.length == 256;
            for (int i = 0; i < palette.length; i++) {
                // Entries are stored blue, green, red; the result is opaque ARGB.
                palette[i] = 0xFF000000 | (table[i * n + 2] & 0xFF) << 16 | (table[i * n + 1] & 0xFF) << 8 | table[i * n] & 0xFF;
                // i * 0x10101 repeats i in all three colour bytes, e.g. 5 gives 0x050505.
                grey = grey && palette[i] == (0xFF000000 | i * 0x10101);
            }
            if (grey) {
                // A null palette marks grey 8-bit data; getChannelCount, getOriginalChannels and
                // BmpRowProducer rely on it.
                palette = null;
            }
        } else if (table.length == 12) {
            // bitfields: red, green and blue masks
            int[] masks = new int[3];
            // Three little-endian ints; a table of any other length is not taken as masks.
            ReadUtil.readFully(new UIOStreamBuilder(table).setByteOrder(RandomAccessInput.LITTLE_ENDIAN).create(), masks);
            if (infoHeader.bitCount == 16) {
                colorModel16 = new DirectColorModel(16, masks[0], masks[1], masks[2]);
            } else {
                // Every bit count except 16 gets the 32-bit model here, 24 included.
                colorModel32 = new DirectColorModel(32, masks[0], masks[1], masks[2]);
                useBitfields32 = true;
            }
        } else if (infoHeader.bitCount == 16) {
            // 16 bits without masks: 5 bits each of red, green and blue, with the top bit unused.
            colorModel16 = new DirectColorModel(16, 0x7C00, 0x3E0, 0x1F);
        }
    }

    public static boolean canRead(byte[] data) {
        // Checks the two signature bytes only.
        return data != null && data.length >= 2 && data[0] == 'B' && data[1] == 'M';
    }

    public long getOffsetToBits() {
        return fileHeader.getOffset2Bits();
    }

    /**
     * @return 0 none, 1 RLE8, 2 RLE4, 3 bitfields
     */
    public int getCompression() {
        return infoHeader.compression;
    }

    public Orientation getOrientation() {
        return infoHeader.height < 0 ? Orientation.TOP_LEFT : Orientation.BOTTOM_LEFT;
    }

    public int getRowLength() {
        return infoHeader.getRowLength();
    }

    public int getImageCount() {
        return 1;
    }

    /**
     * The index is not checked here; every index gives the one image.
     */
    public ImageProducerAdapter getProducer0(int index) throws IOException {
        ImageProducerAdapter prod = new BmpRowProducer(this);
        prod.setROI(roi);
        return prod;
    }

    public ImageProducerAdapter getProducer0(int index, int channelToRead) throws IOException {
        ImageProducerAdapter prod = new BmpRowProducer(this);
        prod.setROI(roi);
        prod.setChannelToRead(channelToRead);
        return prod;
    }

    public int getWidth(int index) {
        return infoHeader.getWidth();
    }

    public int getHeight(int index) {
        return infoHeader.getHeight();
    }

    public void setROI(int index, Rectangle roi) {
        if (index != 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        this.roi = roi;
    }

    public Rectangle getROI(int index) {
        if (index != 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return roi;
    }

    public int getChannelCount(int index) {
        // Only grey 8-bit data have one channel; indexed and direct colour give three.
        return palette == null && infoHeader.bitCount == 8 ? 1 : 3;
    }

    public int getAvailableChannels(int index) {
        if (palette != null) {
            // red, green, blue and indexed
            return 0x20007;
        }
        return getOriginalChannels(index);
    }

    public int getOriginalChannels(int index) {
        if (palette != null) {
            return 0x20000;
        }
        // 0x40000 for grey 8-bit data, 7 for red, green and blue.
        return infoHeader.bitCount == 8 ? 0x40000 : 7;
    }

    public int getPixelSize(int index) {
        return infoHeader.bitCount;
    }

    public int getSamplesPerPixel(int index) {
        return infoHeader.bitCount <= 8 ? 1 : 3;
    }

    public int[] getBitsPerSample(int index) {
        switch (infoHeader.bitCount) {
            case 16:
                // colorModel16 is set for every 16-bit image, with or without masks.
                return colorModel16.getComponentSize();
            case 24:
                return new int[]{8, 8, 8};
            case 32:
                // Without masks the fourth byte of each pixel is not a sample.
                return useBitfields32 ? colorModel32.getComponentSize() : new int[]{8, 8, 8};
            default:
                return new int[]{infoHeader.bitCount};
        }
    }

    /**
     * @return pixels per centimetre, null if the file gives none
     */
    public Rational getXResolution(int index) {
        // Pixels per metre over 100, e.g. 2835 / 100 is about 28 per cm; zero or negative means
        // none.
        return infoHeader.xPelsPerMeter > 0 ? new Rational(infoHeader.xPelsPerMeter, 100) : null;
    }

    public Rational getYResolution(int index) {
        return infoHeader.yPelsPerMeter > 0 ? new Rational(infoHeader.yPelsPerMeter, 100) : null;
    }

    public String getResolutionUnit(int index) {
        return "cm";
    }

    public ColorInfo getColorInfo(int index) throws IOException {
        if (palette != null) {
            ColorTable.ColorTableInt colorTable = new ColorTable.ColorTableInt(infoHeader.bitCount, palette, 3);
            return new ColorInfoBuilder().setColorTable(colorTable).setBitsPerSample(getBitsPerSample(index)).create();
        }
        // 12 grey, 10 RGB
        return new ColorInfoBuilder().setColorSpace(infoHeader.bitCount == 8 ? 12 : 10).setBitsPerSample(getBitsPerSample(index)).create();
    }
}
