/*
 * Base producer that turns BMP pixel rows into ImageConsumer pixels. Subclasses supply raw file
 * rows through getByteRow(y, buf). convertRow expands those bytes into packed RGB ints with
 * RowConverter according to the bit count, optionally reducing them to one channel. loadImage
 * walks output rows top-down, fetches the matching bottom-up file row, and hands either raw
 * indices or converted RGB to setPixels. Width, height, bit count, palette and colour models are
 * all read from the shared reader's header and fields.
 */
package com.cytania.reader.bmp;

import com.cytania.reader.ImageProducerAdapter;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.Sys;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.io.IOException;

abstract class BmpImageProducer extends ImageProducerAdapter {
    BmpReader reader;
    byte[] rowBuffer;
    RandomAccessInput input;
    int[] bitMasks = new int[]{1, 3, 7, 15, 31, 63, 127};
    private static String[] messages;

    // XOR-decodes the string table
    static {
        String[] enc = new String[2];
        char[] buf0 = "".toCharArray();
        int i0 = 0;
        if (buf0.length > 0) do {
            char ch = buf0[i0];
            int key;
            switch (i0 % 5) {
                case 0: key = 78; break;
                case 1: key = 114; break;
                case 2: key = 70; break;
                case 3: key = 74; break;
                default: key = 62;
            }
            buf0[i0] = (char) (ch ^ key);
            i0++;
        } while (i0 < buf0.length);
        String s0 = new String(buf0).intern();
        enc[0] = s0;
        char[] buf1 = "".toCharArray();
        int i1 = 0;
        if (buf1.length > 0) do {
            char ch2 = buf1[i1];
            int key2;
            switch (i1 % 5) {
                case 0: key2 = 78; break;
                case 1: key2 = 114; break;
                case 2: key2 = 70; break;
                case 3: key2 = 74; break;
                default: key2 = 62;
            }
            buf1[i1] = (char) (ch2 ^ key2);
            i1++;
        } while (i1 < buf1.length);
        String s1 = new String(buf1).intern();
        enc[1] = s1;
        messages = enc;
    }

    /**
     * The adapter is initialised with image 0's info from the reader's file info, and the reader's
     * input is cached for subclasses to read rows from.
     */
    public BmpImageProducer(BmpReader reader) throws IOException {
        super(reader.getFileInfo().getImageInfo(0));
        this.input = reader.getInput();
        this.reader = reader;
    }

    public int getWidth() {
        return reader.infoHeader.getWidth();
    }

    public int getHeight() {
        return reader.infoHeader.getHeight();
    }

    public short getBitCount() {
        return reader.infoHeader.getBitCount();
    }

    /**
     * Channel extraction runs only when getChannelToRead() is not -1; a value of -1 leaves the row
     * as full RGB.
     */
    int[] applyChannel(int[] rgb, int y) {
        if (getChannelToRead() != -1)
            return extractChannel(rgb, y);
        else
            return rgb;
    }

    public void startProduction(ImageConsumer ic) {
        super.startProduction(ic);
    }

    /**
     * rgbRow is reused when its length equals the width and is reallocated otherwise, so callers
     * must use the returned array. 8-bit rows without a palette go through convert8 and skip
     * channel extraction. An IOException from indexed conversion is printed, and the row array is
     * returned as it stands. An unsupported bit count throws IllegalArgumentException.
     */
    int[] convertRow(int[] rgbRow, int y, byte[] byteRow) {
        short bc = getBitCount();
        int width = getWidth();
        if (rgbRow == null || (rgbRow.length != width)) {
            rgbRow = new int[width];
        }
        switch (bc) {
            case 1:
            case 4:
                try {
                    rgbRow = RowConverter.convertIndexed(rgbRow, y, byteRow, width, bc, reader.palette);
                    return applyChannel(rgbRow, y);
                } catch (IOException e) {
                    Sys.err.println(new StringBuffer(messages[0]).append(e.getMessage()).toString());
                    return rgbRow;
                }
            case 8:
                if (reader.palette == null)
                    return RowConverter.convert8(rgbRow, y, byteRow, width);
                rgbRow = RowConverter.convertPalette8(rgbRow, y, byteRow, width, reader.palette);
                return applyChannel(rgbRow, y);
            case 16:
                rgbRow = RowConverter.convert16(rgbRow, y, byteRow, width, reader.colorModel16);
                return applyChannel(rgbRow, y);
            case 24:
                rgbRow = RowConverter.convert24(rgbRow, y, byteRow, width);
                return applyChannel(rgbRow, y);
            case 32:
                if (reader.useBitfields32) {
                    rgbRow = RowConverter.convert32Masked(rgbRow, y, byteRow, width, reader.colorModel32);
                } else {
                    rgbRow = RowConverter.convert32(rgbRow, y, byteRow, width);
                }
                return applyChannel(rgbRow, y);
        }
        throw new IllegalArgumentException(new StringBuffer(messages[1]).append(bc).toString());
    }

    /**
     * File row 0 is read first only so that rgbRow gets allocated; that array is then reused for
     * every converted row. Output row y comes from file row height - (y + 1): with height 100, y 0
     * reads row 99 and y 99 reads row 0.
     */
    protected void loadImage() throws IOException {
        int width = getWidth();
        int height = getHeight();
        byte[] byteRow = getByteRow(0);
        int[] rgbRow = convertRow(null, 0, byteRow);
        if (roi == null) {
            for (int y = 0; y < height; y++) {
                int j = height - (y + 1);
                if (j >= 0) {
                    byteRow = getByteRow(j, byteRow);
                    // Pixels wider than 8 bits, or a single-channel request, need RGB conversion.
                    // Otherwise the raw bytes are passed on as indices for sourceColorModel.
                    if (sourceColorModel.getPixelSize() > 8 || channelToRead != -1) {
                        int[] converted = convertRow(rgbRow, 0, byteRow);
                        setPixels(0, y, width, 1, ColorModel.getRGBdefault(), converted, 0, width);
                    } else {
                        setPixels(0, y, width, 1, sourceColorModel, byteRow, 0, byteRow.length);
                    }
                } else return;
            }
            return;
        }
        // With a region of interest, only rows roi.y to roi.y + roi.height - 1 are sent, each
        // starting at offset roi.x with scan size roi.width. A row below the image gives a
        // negative j and stops the loop.
        for (int y = roi.y; y < roi.y + roi.height; y++) {
            int j = height - (y + 1);
            if (j >= 0) {
                byteRow = getByteRow(j, byteRow);
                if (sourceColorModel.getPixelSize() > 8 || channelToRead != -1) {
                    int[] converted = convertRow(rgbRow, 0, byteRow);
                    setPixels(0, y, roi.width, 1, ColorModel.getRGBdefault(), converted, roi.x, roi.width);
                } else {
                    setPixels(0, y, roi.width, 1, sourceColorModel, byteRow, roi.x, roi.width);
                }
            } else break;
        }
    }

    protected byte[] getByteRow(int y) throws IOException {
        return getByteRow(y, rowBuffer);
    }

    protected abstract byte[] getByteRow(int y, byte[] buf) throws IOException;

    public void finalize() {
        input = null;
    }
}
