/*
 * Opens a PBM, PGM or PPM image with magic 'P1' to 'P6', reads its header once at construction,
 * and then serves size, sample layout, color info and pixel producers for its single image. Every
 * constructor leads to the RandomAccessInput one. That constructor parses the magic, width, height
 * and, for gray and color formats, maxValue, then picks the matching PixelReader and records where
 * pixel data begins. Producers from getProducer0 take this reader and the current region of
 * interest, so setROI must be called first for it to affect them.
 */
package com.cytania.reader.ppm;

import com.cytania.java.Rectangle;
import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.ColorInfo;
import com.cytania.reader.ColorInfoBuilder;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.tiff.Rational;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.UIOStreamBuilder;

import java.io.File;
import java.io.IOException;

public class PPMReader extends AbstractImageReader {

    /**
     * Digit after the 'P' magic. Values 1 to 3 are the text encodings and 4 to 6 the raw ones,
     * each group covering bitmap, gray and RGB in that order.
     */
    private int format;

    PixelReader pixelReader;

    /**
     * Stream offset just after the header, where the first pixel row starts.
     */
    long dataStart;
    Rectangle roi;
    int width, height;
    /**
     * maximum value inside file for pgm and ppm graphics.
     */
    private int maxValue;

    /**
     * PPMReader constructor
     *
     * @param fileName
     * @exception java.io.IOException if something goes wrong
     */
    public PPMReader(String fileName) throws IOException {
        this(new UIOStreamBuilder(fileName).create());
    }

    /**
     * PPMReader constructor
     *
     * @param fileName
     * @param bigEndian
     * @exception java.io.IOException if something goes wrong
     */
    public PPMReader(String fileName, boolean bigEndian) throws IOException {
        // When bigEndian is true the builder gets the mode held in strings[2]; otherwise it gets
        // an empty mode string.
        this(new UIOStreamBuilder(fileName).setMode(bigEndian ? strings[2] : "").create());
    }

    /**
     * PPMReader constructor
     *
     * @param file
     * @exception java.io.IOException if something goes wrong
     */
    public PPMReader(File file) throws IOException {
        this(new UIOStreamBuilder(file).create());
    }

    /**
     * PPMReader constructor
     *
     * @param file
     * @param bigEndian
     * @exception java.io.IOException if something goes wrong
     */
    public PPMReader(File file, boolean bigEndian) throws IOException {
        this(new UIOStreamBuilder(file).setMode(bigEndian ? strings[2] : "").create());
    }

    /**
     * PPMReader constructor
     *
     * @param data
     * @exception java.io.IOException if something goes wrong
     */
    public PPMReader(byte[] data) throws IOException {
        // Byte input is checked with canRead before any stream is built, and it always uses the
        // strings[2] mode.
        this(new UIOStreamBuilder(checkData(data)).setMode(strings[2]).create());
    }

    /**
     * PPMReader constructor
     *
     * @param ro RandomAccessInput
     * @exception java.io.IOException if something goes wrong
     */
    public PPMReader(RandomAccessInput ro) throws IOException {
        this.ro = ro;
        // The header is parsed here, so a malformed file fails at construction and the getters can
        // rely on format, width, height and pixelReader being set.
        readHeader();
    }

    protected static byte[] checkData(byte[] data) throws IOException {
        if (canRead(data)) {
            return data;
        }
        throw new IOException(strings[1]);
    }

    public static boolean canRead(byte[] data) {
        if (data == null || data.length < 2) {
            return false;
        }
        if ((char) data[0] != 'P') {
            return false;
        }
        // Character.getNumericValue maps '1'..'6' to 1..6; any other character, such as '7' or a
        // letter, falls to the default branch.
        int type = Character.getNumericValue((char) data[1]);
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return true;
            default:
                return false;
        }
    }

    public PixelReader getPixelReader() {
        return pixelReader;
    }

    private void readHeader() throws IOException {
        if ((char) ro.read() != 'P') {
            throw new IOException(strings[4]);
        }
        format = Character.getNumericValue((char) ro.read());
        // Width, height and maxValue are read as successive integers in that order.
        width = PpmHeaderReader.readInt(ro);
        height = PpmHeaderReader.readInt(ro);
        // Bitmap formats 1 and 4 carry no maxValue, so the field stays 0 for them.
        if (format != 1 && format != 4) {
            maxValue = PpmHeaderReader.readInt(ro);
        }
        // setType must run after maxValue is read, because the gray and RGB readers receive
        // maxValue in their constructors.
        setType(format);        
        dataStart = ro.getFilePointer();
    }

    public int getImageCount() {
        return 1;
    }

    /**
     * index is ignored because the file holds one image; each call builds a new PpmProducer with
     * whatever ROI is set at that moment.
     */
    public ImageProducerAdapter getProducer0(int index)
            throws IOException {
        ImageProducerAdapter prod = new PpmProducer(this);
        prod.setROI(roi);
        return prod;
    }

    public ImageProducerAdapter getProducer0(int index, int chanelToRead)
            throws IOException {
        ImageProducerAdapter prod = new PpmProducer(this);
        prod.setROI(roi);
        // Like the method above, but the producer is also told which channel to read.
        prod.setChannelToRead(chanelToRead);
        return prod;
    }

    public int getWidth(int index) {
        return width;
    }

    public int getHeight(int index) {
        return height;
    }

    public void setROI(int index, Rectangle roi) {
        // Only index 0 exists, matching getImageCount.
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

    public long getDataStart() {
        return dataStart;
    }

    protected void setType(int type) throws IOException {
        switch (type) {
            case 1:
                pixelReader = new AsciiBitPixelReader();
                break;
            case 2:
                pixelReader = new AsciiGrayPixelReader(maxValue);
                break;
            case 3:
                pixelReader = new AsciiRgbPixelReader(maxValue);
                break;
            case 4:
                pixelReader = new RawBitPixelReader();
                break;
            case 5:
                pixelReader = new RawGrayPixelReader(maxValue);
                break;
            case 6:
                pixelReader = new RawRgbPixelReader(maxValue);
                break;
            default:
                throw new IOException(strings[0]);
        }
    }

    public int getAvailableChannels(int index) {
        // Returns a fixed code per family: bitmap formats share one value, gray formats a second
        // and RGB formats a third. getOriginalChannels uses the same table.
        switch (format) {
            case 1:
            case 4:
                return 65536;
            case 2:
            case 5:
                return 262144;
            case 3:
            case 6:
                return 7;
            default:
                throw new IllegalArgumentException(strings[0]);
        }
    }

    public int getOriginalChannels(int index) {
        switch (format) {
            case 1:
            case 4:
                return 65536;
            case 2:
            case 5:
                return 262144;
            case 3:
            case 6:
                return 7;
            default:
                throw new IllegalArgumentException(strings[0]);
        }
    }

    public int getPixelSize(int index) {
        // The text bitmap (format 1) reports 8 bits per pixel while the raw bitmap (format 4)
        // reports 1, and this carries through to getSamplesPerPixel and getBitsPerSample.
        switch (format) {
            case 1:
                return 8;
            case 2:
                return 8;
            case 3:
                return 24;
            case 4:
                return 1;
            case 5:
                return 8;
            case 6:
                return 24;
            default:
                throw new IllegalArgumentException(strings[0]);
        }
    }

    public int getChannelCount(int index) {
        return getSamplesPerPixel(index);
    }

    public int getSamplesPerPixel(int index) {
        // Derived from getPixelSize: 1 or 8 bits give one sample, and 24 bits give three.
        switch (getPixelSize(index)) {
            case 1:
                return 1;
            case 8:
                return 1;
            case 24:
                return 3;
            default:
                throw new IllegalArgumentException(strings[0]);
        }
    }

    public int[] getBitsPerSample(int index) {
        // Also keyed on getPixelSize, so format 6 gives {8, 8, 8} and format 4 gives {1}.
        switch (getPixelSize(index)) {
            case 1:
                return new int[]{1};
            case 8:
                return new int[]{8};
            case 24:
                return new int[]{8, 8, 8};
            default:
                throw new IllegalArgumentException(strings[0]);
        }
    }

    public Rational getXResolution(int index) {
        // readHeader stores no resolution, so both resolution getters return null.
        return null;
    }

    public Rational getYResolution(int index) {
        return null;
    }

    public String getResolutionUnit(int index) {
        return strings[3];
    }

    public ColorInfo getColorInfo(int index) throws IOException {
        // Colorspace codes passed to ColorInfoBuilder are 1 for bitmap, 12 for gray and 10 for RGB
        // formats; bits per sample come from getBitsPerSample.
        int colorspace;
        int[] bitsPerSample = getBitsPerSample(index);
        switch (format) {
            case 1:
            case 4:
                colorspace = 1;
                break;
            case 2:
            case 5:
                colorspace = 12;
                break;
            case 3:
            case 6:
                colorspace = 10;
                break;
            default:
                throw new IllegalArgumentException(strings[0]);
        }
        return new ColorInfoBuilder()
                .setColorSpace(colorspace)
                .setBitsPerSample(bitsPerSample)
                .create();
    }

    /**
     * Messages and stream mode used in this class, filled once at class load. Index 0 is for an
     * unknown format, 1 for rejected byte input, 2 is the stream mode, 3 the resolution unit and 4
     * a missing 'P'.
     */
    private static String[] strings;

    static {
        String[] s = new String[5];
        s[0] = decode("");
        s[1] = decode("");
        s[2] = decode("");
        s[3] = decode("");
        s[4] = decode("");
        strings = s;
    }

    // Decodes an XOR-encoded string constant
    private static String decode(String encoded) {
        // XORs each char with a key that cycles through five values by index modulo 5, then
        // interns the result.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Read by RawBitPixelReader while it fills rows; when true, set bits come out white instead of
     * black.
     */
    public static boolean branchFlag;
}
