/*
 * Reader for a single image whose raw data starts at a fixed offset in the input. Its size comes
 * from four integer arguments: width, height, bits per pixel and depth. Only 1 and 8 bits per
 * pixel are handled, and the channel, colour-info and bits-per-sample queries switch on that value
 * and throw for any other. Both producer methods return a RasterProducer built on this reader. The
 * static block also builds HEX_VALUES, a table from character code to hex digit value.
 */
package com.cytania.reader.eps;

import com.cytania.java.Rectangle;
import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.ColorInfo;
import com.cytania.reader.ColorInfoBuilder;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.parser.Arguments;
import com.cytania.reader.tiff.Rational;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

class ImageDataReader extends AbstractImageReader {
    /**
     * Region of interest for image 0. It stays null until setROI is called.
     */
    Rectangle roi;

    int width;
    int height;
    int bitsPerPixel;
    int depth;
    long dataOffset;
    /**
     * the EPSI preview, not %ImageData
     */
    boolean preview;

    /**
     * Arguments are read in order 0 to 3. A non-numeric one throws NumberFormatException from
     * Integer.valueOf. ro is the inherited input field.
     */
    public ImageDataReader(RandomAccessInput ro, Arguments args, long dataOffset) {
        int n = 0;
        this.width = parseInt(args.getArgument(n++));
        this.height = parseInt(args.getArgument(n++));
        this.bitsPerPixel = parseInt(args.getArgument(n++));
        this.depth = parseInt(args.getArgument(n++));
        this.dataOffset = dataOffset;
        this.ro = ro;
    }

    private static int parseInt(String s) {
        // Integer.valueOf accepts an optional sign but no spaces, so "12 " throws. The Integer is
        // unboxed to int.
        return Integer.valueOf(s);
    }

    public int getImageCount() {
        return 1;
    }

    public ImageProducerAdapter getProducer0(int i) throws IOException {
        return new RasterProducer(this);
    }

    public ImageProducerAdapter getProducer0(int i, int encoding) throws IOException {
        return new RasterProducer(this, encoding);
    }

    public int getWidth(int i) {
        return width;
    }

    public int getHeight(int i) {
        return height;
    }

    public void setROI(int i, Rectangle roi) {
        // Only index 0 exists; any other index throws, the same as in getROI.
        if (i != 0) throw new ArrayIndexOutOfBoundsException();
        this.roi = roi;
    }

    public Rectangle getROI(int i) {
        if (i != 0) throw new ArrayIndexOutOfBoundsException();
        return roi;
    }

    public int getChannelCount(int i) {
        return 1;
    }

    public int getAvailableChannels(int i) {
        // Each value combines channel bits with the low flags 7. For 1 bit, 0x50007 is 0x40000 |
        // 0x10000 | 7. For 8 bits, 0x40007 is 0x40000 | 7.
        switch (bitsPerPixel) {
            case 1:
                return 0x50007;
            case 8:
                return 0x40007;
            default:
                // The message is strings[0] followed by the rejected depth, for example the prefix
                // plus "16".
                throw new IllegalArgumentException(strings[0] + bitsPerPixel);
        }
    }

    public int getOriginalChannels(int i) {
        switch (bitsPerPixel) {
            case 1:
                return 0x10000;
            case 8:
                return 0x40000;
            default:
                throw new IllegalArgumentException(strings[0] + bitsPerPixel);
        }
    }

    public int getPixelSize(int i) {
        return bitsPerPixel;
    }

    /**
     * No resolution is reported on either axis.
     */
    public Rational getXResolution(int i) {
        return null;
    }

    public Rational getYResolution(int i) {
        return null;
    }

    public String getResolutionUnit(int i) {
        // The same unit string is returned for every index.
        return strings[1];
    }

    public ColorInfo getColorInfo(int i) throws IOException {
        switch (bitsPerPixel) {
            case 1:
                return new ColorInfoBuilder().setColorSpace(1)
                        .setBitsPerSample(new int[]{1}).create();
            case 8:
                return new ColorInfoBuilder().setColorSpace(12)
                        .setBitsPerSample(new int[]{8}).create();
            default:
                // Unlike getAvailableChannels, this throw carries no message, as in
                // getBitsPerSample.
                throw new IllegalArgumentException();
        }
    }

    public int getSamplesPerPixel(int i) {
        return 1;
    }

    public int[] getBitsPerSample(int i) {
        switch (bitsPerPixel) {
            case 1:
                return new int[]{1};
            case 8:
                return new int[]{8};
            default:
                throw new IllegalArgumentException();
        }
    }

    // strings are stored masked and unmasked when the class is loaded
    private static String decode(String s) {
        // XORs each char with one of five values picked by position modulo 5, then interns the
        // result.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 105;
                    break;
                case 1:
                    mask = 101;
                    break;
                case 2:
                    mask = 112;
                    break;
                case 3:
                    mask = 104;
                    break;
                default:
                    mask = 61;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    private static String[] strings;
    /**
     * Only uppercase digits are listed here; the lowercase forms are added in the static block.
     */
    private static final char[] HEX_DIGITS = new char[]
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                    'A', 'B', 'C', 'D', 'E', 'F'};
    /**
     * Indexed by character code. '0' to '9' map to 0 to 9, and 'A' to 'F' and 'a' to 'f' map to 10
     * to 15, so HEX_VALUES['c'] is 12. Every other code below 256 maps to -1.
     */
    static int[] HEX_VALUES;

    static {
        // strings[0] is the depth error prefix and strings[1] is the resolution unit.
        strings = new String[]{decode(""), decode("")};
        HEX_VALUES = new int[256];
        // Every entry is marked -1 first, so the digit loop only needs to overwrite the 22 valid
        // hex characters.
        for (int i = 0; i < HEX_VALUES.length; i++) {
            HEX_VALUES[i] = -1;
        }
        for (int i = 0; i < HEX_DIGITS.length; i++) {
            HEX_VALUES[HEX_DIGITS[i]] = i;
            HEX_VALUES[Character.toLowerCase(HEX_DIGITS[i])] = i;
        }
    }
}
