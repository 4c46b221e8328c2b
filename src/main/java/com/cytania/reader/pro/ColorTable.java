/*
 * Color lookup tables that store red, green, blue and optional alpha samples per entry in several
 * layouts behind one accessor API. Each subclass keeps its own storage (interleaved bytes, planar
 * bytes, one byte array per channel, interleaved or planar shorts, packed ints) and indexes it
 * through channelOffsets, which maps red, green, blue and alpha to a sample position or plane
 * number. The base class turns those accessors into an IndexColorModel, or wraps the table in a
 * ColorTableColorModel. The byte tables other than ColorTableInt precompute opaque ARGB values in
 * their constructors, while the 16-bit tables build them on each call from the high byte.
 */
package com.cytania.reader.pro;

import com.cytania.java.ColorModel;
import com.cytania.java.IndexColorModel;

public abstract class ColorTable {

    /**
     * Bit depth handed to the IndexColorModel; separate from getBitsPerSample, which gives the
     * width of each stored sample.
     */
    int bitDepth;
    /**
     * Samples stored per entry, taken from channelOffsets.length, except that ColorTableByte3
     * replaces it with its plane count.
     */
    int samplesPerPixel;
    /**
     * Number of entries, set by each subclass constructor.
     */
    int tableLength;

    /**
     * Indexes 0 to 3 give where red, green, blue and alpha sit: a position within an entry for
     * interleaved tables, or a plane number for planar ones.
     */
    int[] channelOffsets;

    public ColorTable(int bitDepth, int[] channelOffsets) {
        this.bitDepth = bitDepth;
        samplesPerPixel = channelOffsets.length;

        this.channelOffsets = channelOffsets;
    }

    public abstract int getRed(int i);

    public abstract int getGreen(int i);

    public abstract int getBlue(int i);

    public abstract int getAlpha(int i);

    public abstract int getBitsPerSample();


    public int getSamplesPerPixel() {
        return samplesPerPixel;
    }

    public abstract int getRGB(int i);

    public abstract int getDataSize();

    public ColorModel createColorModel() {
        ColorModel rgbDefault = ColorModel.getRGBdefault();
        return new ColorTableColorModel(rgbDefault, this);
    }

    public IndexColorModel getColorModel() {
        boolean b = TileProcessor.enabled;
        int bits = getBitsPerSample();
        // Entry count derived from the total sample count; for example, ColorTableByte with 768
        // bytes and 3 samples gives 256 entries.
        int len = getDataSize() / samplesPerPixel;
        byte[] red = new byte[len];
        byte[] green = new byte[len];
        byte[] blue = new byte[len];
        // 8-bit samples are copied unchanged. Alpha is not read here, so only red, green and blue
        // reach the model.
        if (bits == 8) {
            int i = 0;
            // with the flag set, the first pass skips the bounds test
            boolean test = !b;
            while (true) {
                if (test) {
                    if (i < len) {
                        test = false;
                        continue;
                    }
                    if (!b) {
                        break;
                    }
                } else {
                    red[i] = (byte) getRed(i);
                    green[i] = (byte) getGreen(i);
                    blue[i] = (byte) getBlue(i);
                }
                i++;
                test = true;
            }
        }
        // 16-bit samples keep only their high byte, so 0xABCD becomes 0xAB. Depths other than 8
        // and 16 leave the arrays all zero.
        if (bits == 16) {
            int i = 0;
            boolean test = !b;
            while (true) {
                if (test) {
                    if (i >= len) {
                        break;
                    }
                    test = false;
                } else {
                    red[i] = (byte) (getRed(i) >> 8 & 0xff);
                    green[i] = (byte) (getGreen(i) >> 8 & 0xff);
                    blue[i] = (byte) (getBlue(i) >> 8 & 0xff);
                    i++;
                    test = true;
                }
            }
        }
        return new IndexColorModel(bitDepth, red, green, blue);
    }

    public int getTableLength() {
        return tableLength;
    }

    /**
     * Identity mapping for the supported sample counts: one sample gives {0}, three give {0,1,2},
     * and four add alpha at 3. Any other count, such as 2, throws with that count as the message.
     */
    static int[] toChannelOffsets(int samplesPerPixel) {
        switch (samplesPerPixel) {
            case 1:
                return new int[1];
            case 3:
                return new int[]{
                        0, 1, 2
                };
            case 4:
                return new int[]{
                        0, 1, 2, 3
                };
            default:
                throw new IllegalArgumentException(String.valueOf(samplesPerPixel));
        }
    }


    /**
     * Planar 8-bit table: data holds all red samples, then all green, then all blue (and alpha),
     * each plane planeSize long.
     */
    public static class PlanarColorTableByte extends ColorTable {

        int rgbCache[];
        byte[] data;
        int planeSize;

        public PlanarColorTableByte(int bitDepth, byte[] data, int samplesPerPixel) {
            this(bitDepth, data, toChannelOffsets(samplesPerPixel));
        }

        public PlanarColorTableByte(int bitDepth, byte[] data, int channelOffsets[]) {
            super(bitDepth, channelOffsets);
            boolean b = TileProcessor.enabled;
            this.data = data;
            tableLength = data.length / samplesPerPixel;
            // planeSize equals tableLength. For example, 6 bytes with 3 samples give planes of 2,
            // so green of entry 1 is data[1 + 1*2] = data[3].
            planeSize = data.length / samplesPerPixel;
            // Each entry's ARGB is computed once here, so getRGB is a plain array read; later
            // changes to data do not show up in getRGB.
            rgbCache = new int[planeSize];
            int i = 0;
            // with the flag set, the first pass skips the bounds test
            boolean test = !b;
            while (true) {
                if (test) {
                    if (i < rgbCache.length) {
                        test = false;
                        continue;
                    }
                    if (!b) {
                        return;
                    }
                } else {
                    rgbCache[i] = packRgb(i);
                }
                i++;
                test = true;
            }
        }

        public int getRed(int i) {
            return data[i + channelOffsets[0] * planeSize] & 0xff;
        }

        public int getGreen(int i) {
            return data[i + channelOffsets[1] * planeSize] & 0xff;
        }

        public int getBlue(int i) {
            return data[i + channelOffsets[2] * planeSize] & 0xff;
        }

        public int getAlpha(int i) {
            // Without a fourth offset the entry is treated as fully opaque.
            if (channelOffsets.length < 4)
                return 255;
            return data[i + channelOffsets[3] * planeSize] & 0xff;
        }

        public int getBitsPerSample() {
            return 8;
        }

        public int getRGB(int i) {
            return rgbCache[i];
        }

        public int getDataSize() {
            return data.length;
        }

        /**
         * Alpha is forced to 0xff whatever alpha sample is stored.
         */
        private int packRgb(int i) {
            return 0xff000000 | getRed(i) << 16 | getGreen(i) << 8 | getBlue(i);
        }
    }


    /**
     * Planar 16-bit table laid out like PlanarColorTableByte, but with short samples read as
     * unsigned.
     */
    public static class PlanarColorTableShort extends ColorTable {

        short data[];
        int planeSize;
        int planeByteSize;

        public PlanarColorTableShort(int bitDepth, short[] data, int samplesPerPixel) {
            this(bitDepth, data, toChannelOffsets(samplesPerPixel));
        }

        public PlanarColorTableShort(int bitDepth, short[] data, int channelOffsets[]) {
            super(bitDepth, channelOffsets);
            this.data = data;
            tableLength = data.length / samplesPerPixel;
            planeSize = data.length / samplesPerPixel;
            // Size of one plane in bytes, at two bytes per short.
            planeByteSize = data.length / samplesPerPixel * 2;
        }

        public int getRed(int i) {
            return data[i + channelOffsets[0] * planeSize] & 0xffff;
        }

        public int getGreen(int i) {
            return data[i + channelOffsets[1] * planeSize] & 0xffff;
        }

        public int getBlue(int i) {
            return data[i + channelOffsets[2] * planeSize] & 0xffff;
        }

        public int getAlpha(int i) {
            // Without a fourth offset the entry reports the full 16-bit opaque value.
            if (channelOffsets.length < 4)
                return 65535;
            return data[i + channelOffsets[3] * planeSize] & 0xffff;
        }

        public int getBitsPerSample() {
            return 16;
        }

        public int getRGB(int i) {
            // Computed on each call: each channel's high byte goes into an opaque ARGB value, so a
            // red of 0x1234 contributes 0x12 at bits 16 to 23.
            return 0xff000000 | getRed(i) >> 8 << 16 | getGreen(i) >> 8 << 8 | getBlue(i) >> 8;
        }

        public int getDataSize() {
            return data.length;
        }
    }


    /**
     * Table built from packed ARGB ints. The ints are also unpacked into interleaved bytes, so the
     * per-channel accessors and getColorModel can read them like a byte table.
     */
    public static class ColorTableInt extends ColorTable {

        byte bytes[];
        int ints[];

        public ColorTableInt(int bitDepth, int[] ints, int samplesPerPixel) {
            this(bitDepth, ints, toChannelOffsets(samplesPerPixel));
        }

        public ColorTableInt(int bitDepth, int[] ints, int[] channelOffsets) {
            super(bitDepth, channelOffsets);
            boolean b = TileProcessor.enabled;
            this.ints = ints;
            tableLength = ints.length;
            // One byte per sample per entry; getDataSize returns this length, so getColorModel
            // sees ints.length entries.
            bytes = new byte[ints.length * samplesPerPixel];
            int i = 0;
            // with the flag set, the first pass skips the bounds test
            boolean testOuter = !b;
            while (true) {
                if (testOuter) {
                    if (i >= ints.length) {
                        return;
                    }
                    testOuter = false;
                    continue;
                }
                int rgb = ints[i];
                int j = 0;
                boolean test = !b;
                while (true) {
                    if (test) {
                        if (j < samplesPerPixel) {
                            test = false;
                            continue;
                        }
                        if (!b) {
                            i++;
                            testOuter = true;
                            break;
                        }
                    } else {
                        // The shift 8*((2-j)&3) gives 16, 8 and 0 for j = 0, 1, 2, and 24 for j =
                        // 3, so 0x80FF2010 unpacks to FF, 20, 10, 80.
                        bytes[i * samplesPerPixel + j] = (byte) (rgb >> 8 * ((2 - j) & 3) & 0xff); // red, green, blue, alpha
                    }
                    j++;
                    test = true;
                }
            }
        }

        public int getRed(int i) {
            return bytes[i * samplesPerPixel + channelOffsets[0]] & 0xff;
        }

        public int getGreen(int i) {
            return bytes[i * samplesPerPixel + channelOffsets[1]] & 0xff;
        }

        public int getBlue(int i) {
            return bytes[i * samplesPerPixel + channelOffsets[2]] & 0xff;
        }

        public int getAlpha(int i) {
            if (channelOffsets.length < 4)
                return 255;
            return bytes[i * samplesPerPixel + channelOffsets[3]] & 0xff;
        }

        public int getBitsPerSample() {
            return 8;
        }

        /**
         * Returns the original int with its alpha bits, rather than rebuilding it from the bytes.
         */
        public int getRGB(int i) {
            return ints[i];
        }

        public int getDataSize() {
            return bytes.length;
        }
    }


    /**
     * Interleaved 16-bit table: entry i starts at data[i*samplesPerPixel]; with 3 samples, for
     * example, blue of entry 2 is data[8].
     */
    public static class ColorTableShort extends ColorTable {

        short data[];

        public ColorTableShort(int bitDepth, short[] data, int samplesPerPixel) {
            this(bitDepth, data, toChannelOffsets(samplesPerPixel));
        }

        public ColorTableShort(int bitDepth, short[] data, int[] channelOffsets) {
            super(bitDepth, channelOffsets);
            this.data = data;
            tableLength = data.length / samplesPerPixel;
        }

        public int getRed(int i) {
            return data[i * samplesPerPixel + channelOffsets[0]] & 0xffff;
        }

        public int getGreen(int i) {
            return data[i * samplesPerPixel + channelOffsets[1]] & 0xffff;
        }

        public int getBlue(int i) {
            return data[i * samplesPerPixel + channelOffsets[2]] & 0xffff;
        }

        public int getAlpha(int i) {
            if (channelOffsets.length < 4)
                return 65535;
            return data[i * samplesPerPixel + channelOffsets[3]] & 0xffff;
        }

        public int getBitsPerSample() {
            return 16;
        }

        public int getRGB(int i) {
            return 0xff000000 | getRed(i) >> 8 << 16 | getGreen(i) >> 8 << 8 | getBlue(i) >> 8;
        }

        public int getDataSize() {
            return data.length;
        }
    }


    /**
     * Table with one byte array per channel; channelOffsets picks which array holds each color.
     */
    public static class ColorTableByte3 extends ColorTable {

        int rgbCache[];
        byte planes[][];

        public ColorTableByte3(int bitDepth, byte[][] planes, int samplesPerPixel) {
            this(bitDepth, planes, toChannelOffsets(samplesPerPixel));
        }

        public ColorTableByte3(int bitDepth, byte[][] planes, int channelOffsets[]) {
            super(bitDepth, channelOffsets);
            boolean b = TileProcessor.enabled;
            this.planes = planes;
            // Replaces the count the superclass took from channelOffsets, so getColorModel divides
            // by the number of planes.
            this.samplesPerPixel = planes.length;
            // The entry count comes from the first plane. packRgb reads up to index tableLength-1
            // of each plane named in channelOffsets, so those planes must be at least that long.
            tableLength = planes[0].length;
            rgbCache = new int[tableLength];
            int i = 0;
            // with the flag set, the first pass skips the bounds test
            boolean test = !b;
            while (true) {
                if (test) {
                    if (i < rgbCache.length) {
                        test = false;
                        continue;
                    }
                    if (!b) {
                        return;
                    }
                } else {
                    rgbCache[i] = packRgb(i);
                }
                i++;
                test = true;
            }
        }

        public int getRed(int i) {
            return planes[channelOffsets[0]][i] & 0xff;
        }

        public int getGreen(int i) {
            return planes[channelOffsets[1]][i] & 0xff;
        }

        public int getBlue(int i) {
            return planes[channelOffsets[2]][i] & 0xff;
        }

        public int getAlpha(int i) {
            if (channelOffsets.length < 4)
                return 255;
            return planes[channelOffsets[3]][i] & 0xff;
        }

        public int getBitsPerSample() {
            return 8;
        }

        public int getRGB(int i) {
            return rgbCache[i];
        }

        public int getDataSize() {
            // Equals planes.length * tableLength, so dividing by samplesPerPixel in getColorModel
            // yields tableLength.
            return planes.length * tableLength;
        }

        private int packRgb(int i) {
            return 0xff000000 | getRed(i) << 16 | getGreen(i) << 8 | getBlue(i);
        }
    }


    /**
     * Interleaved 8-bit table: the samples of entry i start at data[i*samplesPerPixel]; with 4
     * samples, for example, alpha of entry 1 is data[7].
     */
    public static class ColorTableByte extends ColorTable {

        int rgbCache[];
        byte[] data;

        public ColorTableByte(int bitDepth, byte[] data, int samplesPerPixel) {
            this(bitDepth, data, toChannelOffsets(samplesPerPixel));
        }

        public ColorTableByte(int bitDepth, byte[] data, int channelOffsets[]) {
            super(bitDepth, channelOffsets);
            boolean b = TileProcessor.enabled;
            this.data = data;
            tableLength = data.length / samplesPerPixel;
            // Opaque ARGB for each entry is precomputed below, so getRGB is an array read.
            rgbCache = new int[tableLength];
            int i = 0;
            // with the flag set, the first pass skips the bounds test
            boolean test = !b;
            while (true) {
                if (test) {
                    if (i < rgbCache.length) {
                        test = false;
                        continue;
                    }
                    if (!b) {
                        return;
                    }
                } else {
                    rgbCache[i] = packRgb(i);
                }
                i++;
                test = true;
            }
        }

        public int getRed(int i) {
            return data[i * samplesPerPixel + channelOffsets[0]] & 0xff;
        }

        public int getGreen(int i) {
            return data[i * samplesPerPixel + channelOffsets[1]] & 0xff;
        }

        public int getBlue(int i) {
            return data[i * samplesPerPixel + channelOffsets[2]] & 0xff;
        }

        public int getAlpha(int i) {
            if (channelOffsets.length < 4)
                return 255;
            return data[i * samplesPerPixel + channelOffsets[3]] & 0xff;
        }

        public int getBitsPerSample() {
            return 8;
        }

        public int getRGB(int i) {
            return rgbCache[i];
        }

        public int getDataSize() {
            return data.length;
        }

        private int packRgb(int i) {
            return 0xff000000 | getRed(i) << 16 | getGreen(i) << 8 | getBlue(i);
        }
    }
}
