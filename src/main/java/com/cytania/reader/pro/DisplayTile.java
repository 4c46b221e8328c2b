/*
 * Turns the pixels of a TileInfo into an AWT Image for display. The static create picks a subclass
 * from the color space code. The constructor then resolves which source channels to show and runs
 * three steps: the subclass create() allocates either a byte buffer (bdata) or an int buffer
 * (idata), copy() fills it pixel by pixel, and createImage() wraps that buffer in an animated
 * MemoryImageSource. setTile refills the same buffer from another tile and pushes the change to
 * the existing image.
 */
package com.cytania.reader.pro;

import com.cytania.reader.ColorInfo;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;

/**
 * DisplayTile contains TileInfo, image data and image.
 */
public abstract class DisplayTile {
    /**
     * Tile the pixels are read from; setTile replaces it.
     */
    TileInfo info;
    int width;
    int height;
    Image image;
    /**
     * Kept so setTile can call newPixels on it; the image stays bound to this source and buffer.
     */
    MemoryImageSource imageSource;

    /** Channels as needed for display. e.g. RGB needs: red, green and blue. */
    int[] channelIndices;

    /**
     * One byte per pixel in row-major order (x + y * width), shown as a gray level; Gray and
     * Binary allocate it.
     */
    protected byte[] bdata;

    /**
     * One packed int per pixel in the same row-major order; RGB and Indexed allocate it.
     * getPixelData and createImage use bdata instead whenever it is set.
     */
    protected int[] idata;

    private static final int[] KEY = {97, 58, 6, 12, 24};

    private static String[] messages = {decode("", KEY), decode("", KEY), decode("", KEY)};

    /** Restores a message string stored in XOR-masked form. */
    private static String decode(String masked, int[] key) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // The key repeats, so character i is XORed with key[i % key.length].
            chars[i] = (char) (chars[i] ^ key[i % key.length]);
        }
        return new String(chars).intern();
    }

    /**
     * Any code not listed throws a RuntimeException carrying messages[1], so a new color space
     * needs a case here as well as in channelMap.
     */
    public static DisplayTile create(TileInfo tileInfo) {
        ColorInfo ci = tileInfo.colorInfo;
        switch (ci.getColorSpace()) {
            case 9:
            case 12:
            case 13:
                return new Gray(tileInfo);
            case 1:
            case 2:
                return new Binary(tileInfo);
            case 14:
                return new Indexed(tileInfo);
            case 10:
            case 11:
                return new RGB(tileInfo);
            default:
                throw new RuntimeException(messages[1]);
        }
    }

    /**
     * Resolves which channel of each source pixel feeds the display; for codes 9 and 13 only the
     * first resolved channel is kept, so setPixel receives a single value.
     */
    private static int[] channelMap(TileInfo info) {
        ColorInfo ci = info.colorInfo;
        int cs = ci.getColorSpace();
        switch (cs) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 14:
                return channelMapForSpace(cs, ci);
            case 9:
            case 13:
                int[] map = channelMapForSpace(cs, ci);
                return new int[]{map[0]};
            default:
                throw new IllegalArgumentException(messages[0] + cs);
        }
    }

    private static int[] channelMapForSpace(int colorSpace, ColorInfo ci) {
        final String[] names = ColorInfo.getColorNames(colorSpace);
        return channelMapForNames(names, ci);
    }

    /**
     * Looks up each color name in ci. A result of -1 means the tile lacks that channel and throws
     * with messages[2] followed by the name. The result keeps the order of names, which is the
     * order setPixel receives values in.
     */
    private static int[] channelMapForNames(final String[] names, ColorInfo ci) {
        int[] ret = new int[names.length];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = ci.getColorIndex(names[i]);
            if(ret[i] == -1) {
                throw new IllegalArgumentException(messages[2] + names[i]);
            }
        }
        return ret;
    }

    DisplayTile(TileInfo info) {
        this(info, channelMap(info));
    }

    /**
     * The order create, copy, createImage is required: copy writes into the buffer create
     * allocates, and createImage wraps whichever buffer exists. create runs inside this
     * constructor, before subclass field initializers, so a subclass field set in create must not
     * have an initializer or it would be reset afterwards.
     */
    DisplayTile(TileInfo info, int[] channelIndices) {
        this.info = info;
        this.channelIndices = channelIndices;
        width = info.width;
        height = info.height;
        create();
        copy();
        createImage();
    }

    public Object getPixelData() {
        return bdata != null ? bdata : idata;
    }

    /**
     * Reads every pixel through info.getPixel, reusing one pixel array and one ret array for the
     * whole tile, and passes only the selected channels in channelIndices order. Example: indices
     * {2, 1, 0} and a pixel {10, 20, 30} give setPixel {30, 20, 10}. width and height stay those
     * of the tile given at construction.
     */
    protected void copy() {
        int[] ret = new int[channelIndices.length];
        int[] pixel = null;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixel = info.getPixel(x, y, pixel);
                for (int i = 0; i < channelIndices.length; i++) {
                    ret[i] = pixel[channelIndices[i]];
                }
                setPixel(x, y, ret);
            }
        }
    }


    protected void createImage() {
        if (bdata != null) {
            // Identity gray palette: index i maps to red, green and blue all equal to i, so each
            // byte shows as its own gray level, and byte -1 is index 255, full white.
            byte[] pal = new byte[256];
            for (int i = 0; i < pal.length; i++) {
                pal[i] = (byte) i;
            }
            IndexColorModel indexColorModel = new IndexColorModel(8, 256, pal, pal, pal);
            imageSource = new MemoryImageSource(width, height, indexColorModel, bdata, 0, width);
            // Animated so that later newPixels calls repaint the image from the updated buffer.
            imageSource.setAnimated(true);
            image = Toolkit.getDefaultToolkit().createImage(imageSource);
        } else {
            if (idata != null) {
                // The default RGB model reads each int as 0xAARRGGBB.
                imageSource = new MemoryImageSource(width, height, ColorModel.getRGBdefault(), idata, 0, width);
                imageSource.setAnimated(true);
                image = Toolkit.getDefaultToolkit().createImage(imageSource);
            } else {
                // Reached only if a subclass create() allocated neither buffer.
                throw new RuntimeException();
            }
        }
    }

    /**
     * Reuses the buffer and image; the new tile is read with the old width, height and channel
     * indices.
     */
    public void setTile(TileInfo info) {
        this.info = info;
        copy();
        imageSource.newPixels();
    }

    public Image getImage() {
        return image;
    }

    public abstract void setPixel(int x, int y, int[] pixel);

    protected abstract void create();

    public static class Binary extends DisplayTile {
        /**
         * Display byte for sample 0 and for sample 1.
         */
        byte[] levels;

        private static String message = decode("", new int[]{53, 60, 3, 25, 9});

        public Binary(TileInfo info) {
            super(info);
        }

        /**
         * Code 1 shows 0 as black and 1 as white (byte -1 is palette index 255); code 2 inverts
         * this. Other codes throw with message followed by the code.
         */
        protected void create() {
            bdata = new byte[width * height];
            levels = new byte[2];
            int cs = info.colorInfo.getColorSpace();
            switch (cs) {
                case 1:
                    levels[0] = 0;
                    levels[1] = -1;
                    break;
                case 2:
                    levels[0] = -1;
                    levels[1] = 0;
                    break;
                default:
                    throw new IllegalArgumentException(message + cs);
            }
        }

        /**
         * pixel[0] must be 0 or 1, since it indexes the two-entry levels array.
         */
        public void setPixel(int x, int y, int[] pixel) {
            bdata[x + y * width] = levels[pixel[0]];
        }
    }

    public static class Gray extends DisplayTile {
        public Gray(TileInfo info) {
            super(info);
        }

        protected void create() {
            bdata = new byte[width * height];
        }

        /**
         * The cast keeps the low 8 bits, so samples above 255 wrap: 300 is shown as 44.
         */
        public void setPixel(int x, int y, int[] pixel) {
            bdata[x + y * width] = (byte) pixel[0];
        }
    }

    public static class RGB extends DisplayTile {
        public RGB(TileInfo info) {
            super(info);
        }

        protected void create() {
            idata = new int[width * height];
        }

        /**
         * Starts with opaque alpha 0xff and shifts each channel's low byte in after it; channels
         * {0x12, 0x34, 0x56} give 0xff123456, with red in bits 16 to 23 as the default RGB model
         * expects.
         */
        public void setPixel(int x, int y, int[] pixel) {
            int pix = 0xff;
            for (int i = 0; i < pixel.length; i++) {
                pix = pix << 8 | (0xff & pixel[i]);
            }
            idata[x + y * width] = pix;
        }
    }

    public static class Indexed extends DisplayTile {
        ColorTable colorTable;

        public Indexed(TileInfo info) {
            super(info);
        }

        protected void create() {
            // Fetched once per display tile and used by setPixel for every sample.
            colorTable = info.colorInfo.getColorTable();
            idata = new int[width * height];
        }

        /**
         * The sample is a table index; the int returned by getRGB is stored as the display pixel
         * under the default RGB model.
         */
        public void setPixel(int x, int y, int[] pixel) {
            idata[x + y * width] = colorTable.getRGB(pixel[0]);
        }
    }
}
