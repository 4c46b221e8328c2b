/*
 * Copies a rectangle of source pixels into the buffers of an ArrayImageConsumer, either one byte
 * per pixel in its barray or one int per pixel in its iarray. The storeIndexed entry points choose
 * a path from the color model's pixel size. 8-bit samples are read byte by byte, and smaller
 * samples go through a BitInputStream, read as one stream when rows have no padding and row by row
 * otherwise. Indices become colors through the ColorModel, and byte buffers receive
 * consumer.rgbToByte of the red, green and blue parts. The scanline variant instead keeps raw
 * indices, writing bit-packed rows through a RandomAccessIO opened over barray.
 */
package com.cytania.reader;

import com.cytania.java.ColorModel;
import com.cytania.uio.RandomAccessIO;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.UIOStreamBuilder;
import com.cytania.uio.io.BitInputStream;
import com.cytania.uio.io.BitOutputStream;
import com.cytania.uio.io.IOutils;
import com.cytania.uio.io.RandomAccessOutputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;

class ImageRowStorer {
    /**
     * Mode string handed to UIOStreamBuilder each time openArrayIO wraps a byte array.
     */
    private static String accessMode = decrypt("");

    // XOR-decodes an obfuscated literal with a repeating five-value key
    private static String decrypt(String s) {
        char[] chars = s.toCharArray();
        final int magic = 5;
        for (int i = 0, len = chars.length; i < len; i++) {
            char k;
            switch (i % magic) {
                case 0:
                    k = 47;
                    break;
                case 1:
                    k = 121;
                    break;
                case 2:
                    k = 10;
                    break;
                case 3:
                    k = 62;
                    break;
                default:
                    k = 88;
                    break;
            }
            chars[i] ^= k;
        }
        // Interning makes equal decoded results share one String instance.
        return new String(chars).intern();
    }

    /**
     * Converts indexed samples to bytes in barray, allocating consumer.length bytes only if none
     * exist; an existing buffer is reused as is and must reach every destination index.
     */
    static void storeIndexedBytes(ArrayImageConsumer consumer, byte[] data,
                                  int offset, int scanlineLength, int offsetY, int width, int height,
                                  ColorModel colorModel) {
        if (consumer.barray == null) consumer.barray = new byte[consumer.length];

        int bits = colorModel.getPixelSize();
        if (bits == 8) {
            storeDirectBytes(consumer, data, offset, scanlineLength, offsetY, width, height, colorModel);
        } else if (width * bits == scanlineLength * 8) {
            storePackedBytes(consumer, data, offset, scanlineLength, bits, offsetY, width, height, colorModel);
        } else {
            storePackedBytesByRow(consumer, data, offset, scanlineLength, bits, height, offsetY, width, colorModel);
        }

    }

    /**
     * Same dispatch as storeIndexedBytes, but each index becomes a full RGB int via
     * colorModel.getRGB in iarray.
     */
    static void storeIndexedInts(ArrayImageConsumer consumer, byte[] data,
                                 int offset, int scanlineLength, int offsetY, int width, int height,
                                 ColorModel colorModel) {
        if (consumer.iarray == null) consumer.iarray = new int[consumer.length];

        int bits = colorModel.getPixelSize();
        if (bits == 8) {
            storeDirectInts(consumer, data, offset, scanlineLength, offsetY, width, height, colorModel);
        } else if (width * bits == scanlineLength * 8) {
            storePackedInts(consumer, data, offset, scanlineLength, bits, height, offsetY, width, colorModel);
        } else {
            storePackedIntsByRow(consumer, data, offset, scanlineLength, bits, offsetY, width, height, colorModel);
        }

    }

    /**
     * Destination index is (index + offsetY) * consumer.width + dstOffsetX + x, so with consumer
     * width 100, offsetY 2 and dstOffsetX 5 the first pixel lands at 205.
     */
    static void storeRgbAsBytes(ArrayImageConsumer consumer, int[] rgb,
                                int offset, int scanlineStride, int dstOffsetX, int offsetY, int width, int height,
                                ColorModel colorModel) {
        if (consumer.barray == null) consumer.barray = new byte[consumer.length];
        for (int index = 0; index < height; index++) {
            int srcPos = index * scanlineStride + offset;
            int dstPos = (index + offsetY) * consumer.width;

            for (int x = 0; x < width; x++) {
                int color = rgb[srcPos + x];
                consumer.barray[dstPos + x + dstOffsetX] = consumer.rgbToByte(colorModel.getRed(color), colorModel.getGreen(color), colorModel.getBlue(color));
            }
        }
    }

    /**
     * Same walk as storeRgbAsBytes, storing colorModel.getRGB of each value in iarray.
     */
    static void storeRgbAsInts(ArrayImageConsumer consumer, int[] rgb,
                               int offset, int scanlineStride, int dstOffsetX, int offsetY, int width, int height,
                               ColorModel colorModel) {
        if (consumer.iarray == null) consumer.iarray = new int[consumer.length];

        for (int index = 0; index < height; index++) {
            int srcPos = index * scanlineStride + offset;
            int dstPos = (index + offsetY) * consumer.width;

            for (int x = 0; x < width; x++) {
                int color = rgb[srcPos + x];
                consumer.iarray[dstPos + x + dstOffsetX] = colorModel.getRGB(color);
            }
        }
    }

    /**
     * Keeps raw indices instead of colors: rows lie consumer.getScanline() bytes apart, so barray
     * is sized rowBytes times consumer.height rather than consumer.length.
     */
    static void storeIndexedBytesScanline(ArrayImageConsumer consumer, byte[] data,
                                          int offset, int scanlineStride, int dstOffsetX, int offsetY,
                                          int width, int height
    ) {
        int pixelBits = consumer.colorModel.getPixelSize();
        int rowBytes = consumer.getScanline();
        if (consumer.barray == null) consumer.barray = new byte[rowBytes * consumer.height];

        if (pixelBits == 8) {
            copyByteRows(consumer, data, offset, scanlineStride, dstOffsetX, offsetY, width, height, rowBytes);
        } else if (width == scanlineStride) {
            repackBitsToIO(consumer, data, offset, scanlineStride, pixelBits, offsetY, width, height, rowBytes);
        } else {
            repackRowsToIO(consumer, data, offset, scanlineStride, pixelBits, offsetY, width, height, rowBytes);
        }
    }

    /**
     * Each source row gets its own bit reader limited to scanlineStride bytes, so bytes past a
     * row's end are never read as its pixels, and its own writer placed at that row's start in
     * barray.
     */
    static void repackRowsToIO(ArrayImageConsumer consumer, byte[] data, int offset, int scanlineStride, int pixelBits, int offsetY, int width, int height, int rowBytes) {
        RandomAccessIO io = openArrayIO(consumer.barray);
        for (int index = 0; index < height; index++) {
            int srcPos = index * scanlineStride + offset;
            int dstPos = (index + offsetY) * rowBytes;

            BitInputStream bin = new BitInputStream(new ByteArrayInputStream(data, srcPos, scanlineStride));
            bin.setBitsToRead(pixelBits);
            RandomAccessOutputStream out = new RandomAccessOutputStream(io, dstPos);
            BitOutputStream bos = new BitOutputStream(out);
            bos.setBitsToWrite(pixelBits);
            ArrayImageConsumer.copyPixels(bos, bin, width);
            // Flushes this row's stream before the next row opens a new one at another position;
            // an IOException here is swallowed.
            flushQuietly(out);
            out = null;
            bin = null;
            bos = null;
        }
        // The shared RandomAccessIO is closed once, after all rows are written.
        IOutils.closeStream((RandomAccessInput) io);
    }

    /**
     * One bit stream covers scanlineStride * height bytes, so each row's reading resumes where the
     * previous row stopped, while writing restarts at each destination row's own offset.
     */
    static void repackBitsToIO(ArrayImageConsumer consumer, byte[] data, int offset, int scanlineStride, int pixelBits, int offsetY, int width, int height, int rowBytes) {
        BitInputStream in = new BitInputStream(new ByteArrayInputStream(data, offset, scanlineStride * height));
        // odd pixel sizes other than 1 are copied in whole bytes
        int outPixelBits = pixelBits == 1 || ((pixelBits % 2) == 0) ? pixelBits : 8;
        in.setBitsToRead(outPixelBits);
        RandomAccessIO io = openArrayIO(consumer.barray);
        for (int index = 0; index < height; index++) {
            int dstPos = (index + offsetY) * rowBytes;
            RandomAccessOutputStream out = new RandomAccessOutputStream(io, dstPos);
            BitOutputStream bos = new BitOutputStream(out);
            bos.setBitsToWrite(outPixelBits);
            // Units per row: width 10 at 4 bits gives 10 four-bit units; width 8 at 3 bits gives
            // 24 / 8 = 3 whole bytes; integer division drops a partial byte, so width 7 at 3 bits
            // gives 2.
            int count = width * pixelBits / outPixelBits;
            ArrayImageConsumer.copyPixels(bos, in, count);
            bos = null;
            out = null;
        }
    }

    /**
     * Straight byte copy for 8-bit indices with no color lookup; barray must already exist, as
     * storeIndexedBytesScanline allocates it before calling.
     */
    static void copyByteRows(ArrayImageConsumer consumer, byte[] data, int offset, int scanlineStride, int dstOffsetX, int offsetY, int width, int height, int rowBytes) {
        for (int index = 0; index < height; index++) {
            int srcPos = index * scanlineStride + offset;
            int dstPos = (index + offsetY) * rowBytes;

            for (int x = 0; x < width; x++) {
                byte color = data[srcPos + x];
                consumer.barray[dstPos + x + dstOffsetX] = color;
            }
        }
    }

    /**
     * Copies int values unchanged, with no color model, into iarray using consumer.width as the
     * destination row length.
     */
    static void copyIntRows(ArrayImageConsumer consumer, int[] rgb,
                            int offset, int scanlineStride, int dstOffsetX, int offsetY, int width, int height) {
        if (consumer.iarray == null) consumer.iarray = new int[consumer.length];

        for (int index = 0; index < height; index++) {
            int srcPos = index * scanlineStride + offset;
            int dstPos = (index + offsetY) * consumer.width;

            for (int x = 0; x < width; x++) {
                consumer.iarray[dstPos + x + dstOffsetX] = rgb[srcPos + x];
            }
        }
    }

    /**
     * Flushes and ignores any IOException, so a failed flush gives the caller no sign.
     */
    static void flushQuietly(RandomAccessOutputStream os) {
        try {
            os.flush();
        } catch (IOException e) {
        }
    }

    /**
     * Wraps the byte array in a RandomAccessIO; an IOException becomes a RuntimeException carrying
     * only the original message, not its cause.
     */
    static RandomAccessIO openArrayIO(byte data[]) {
        try {
            return (RandomAccessIO) new UIOStreamBuilder(data).setMode(accessMode).create();
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Path for padded rows: a fresh stream per row starts at index * scanlineStride + offset, so
     * each row begins on a byte boundary whatever the previous row left over.
     */
    static void storePackedBytesByRow(ArrayImageConsumer consumer, byte data[],
                                      int offset, int scanlineStride, int bits, int height, int offsetY, int width, ColorModel colorModel) {
        for (int index = 0; index < height; index++) {
            ByteArrayInputStream in = new ByteArrayInputStream(data, index * scanlineStride + offset, scanlineStride);
            BitInputStream bin = new BitInputStream(in);
            bin.setBitsToRead(bits);
            int dstPos = (index + offsetY) * consumer.width;

            for (int x = 0; x < width; x++) {
                // Masking keeps the low 8 bits, giving a color-model index from 0 to 255.
                int color = ArrayImageConsumer.readPixel(bin) & 0xff;
                consumer.barray[dstPos + x] = consumer.rgbToByte(colorModel.getRed(color),
                        colorModel.getGreen(color),
                        colorModel.getBlue(color));
            }
            in = null;
            bin = null;
        }
    }

    /**
     * Int counterpart of storePackedBytesByRow; the read value is masked to 8 bits before getRGB.
     */
    static void storePackedIntsByRow(ArrayImageConsumer consumer, byte data[],
                                     int offset, int scanlineStride, int bits, int offsetY, int width, int height, ColorModel colorModel) {
        for (int index = 0; index < height; index++) {
            ByteArrayInputStream in = new ByteArrayInputStream(data, index * scanlineStride + offset, scanlineStride);
            BitInputStream bin = new BitInputStream(in);
            bin.setBitsToRead(bits);
            int dstPos = (index + offsetY) * consumer.width;

            for (int x = 0; x < width; x++) {
                int color = ArrayImageConsumer.readPixel(bin);
                consumer.iarray[dstPos + x] = colorModel.getRGB(color & 0xff);
            }
            in = null;
            bin = null;
        }
    }

    /**
     * One stream over scanlineStride * height bytes serves every row, which lines up with row
     * starts only because the caller found no padding between rows.
     */
    static void storePackedBytes(ArrayImageConsumer consumer, byte data[], int offset, int scanlineStride, int bits, int offsetY, int width, int height, ColorModel colorModel) {
        ByteArrayInputStream in = new ByteArrayInputStream(data, offset, scanlineStride * height);
        BitInputStream bin = new BitInputStream(in);
        bin.setBitsToRead(bits);
        for (int index = 0; index < height; index++) {
            int dstPos = (index + offsetY) * consumer.width;

            for (int x = 0; x < width; x++) {
                int color = ArrayImageConsumer.readPixel(bin) & 0xff;
                consumer.barray[dstPos + x] = consumer.rgbToByte(colorModel.getRed(color),
                        colorModel.getGreen(color),
                        colorModel.getBlue(color));
            }
        }
    }

    /**
     * Int counterpart of storePackedBytes; the read value goes to getRGB without masking.
     */
    static void storePackedInts(ArrayImageConsumer consumer, byte data[], int offset, int scanlineStride, int bits, int height, int offsetY, int width, ColorModel colorModel) {
        ByteArrayInputStream in = new ByteArrayInputStream(data, offset, scanlineStride * height);
        BitInputStream bin = new BitInputStream(in);
        bin.setBitsToRead(bits);
        for (int index = 0; index < height; index++) {
            int dstPos = (index + offsetY) * consumer.width;

            for (int x = 0; x < width; x++) {
                int color = ArrayImageConsumer.readPixel(bin);
                consumer.iarray[dstPos + x] = colorModel.getRGB(color);
            }
        }
    }

    /**
     * One source byte per pixel; destination rows are consumer.width wide and start at column 0,
     * since no x offset is taken.
     */
    static void storeDirectBytes(ArrayImageConsumer consumer, byte data[], int offset, int scanlineStride, int offsetY, int width, int height, ColorModel colorModel) {
        for (int i = 0; i < height; i++) {
            int srcPos = i * scanlineStride + offset;

            int dstPos = (i + offsetY) * consumer.width;

            for (int x = 0; x < width; x++) {
                // & 0xff reads the signed byte as unsigned, so byte -1 becomes index 255.
                int color = data[srcPos + x] & 0xff;
                consumer.barray[dstPos + x] = consumer.rgbToByte(colorModel.getRed(color), colorModel.getGreen(color), colorModel.getBlue(color));
            }
        }
    }

    /**
     * Same as storeDirectBytes, but stores colorModel.getRGB of each index in iarray.
     */
    static void storeDirectInts(ArrayImageConsumer consumer, byte data[], int offset, int scanlineStride, int offsetY, int width, int height, ColorModel colorModel) {
        for (int i = 0; i < height; i++) {
            int srcPos = i * scanlineStride + offset;

            int dstPos = (i + offsetY) * consumer.width;

            for (int x = 0; x < width; x++) {
                int color = data[srcPos + x] & 0xff;
                consumer.iarray[dstPos + x] = colorModel.getRGB(color);
            }
        }
    }
}
