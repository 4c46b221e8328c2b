package com.cytania.reader.bmp;

import com.cytania.uio.RandomAccessIO;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * BMP info header: BITMAPINFOHEADER (40 bytes and its longer versions) or BITMAPCOREHEADER (12 bytes).
 */
public class BitmapInfoHeader {
    int size;
    int width;
    /**
     * negative for top-down images
     */
    int height;
    short planes = 1;
    short bitCount;
    int compression;
    int imageSize;
    int xPelsPerMeter;
    int yPelsPerMeter;
    int colorsUsed;
    int colorsImportant;
    /**
     * bytes per colour table entry: 3 after the 12-byte header, else 4
     */
    int entryLength = 4;

    public BitmapInfoHeader(int width, int height, short bitCount, int compression, int imageSize,
                            int xPelsPerMeter, int yPelsPerMeter, int colorsUsed, int colorsImportant) {
        // Always the 40-byte header, whatever header a file was read with.
        this.size = 40;
        this.width = width;
        this.height = height;
        this.bitCount = bitCount;
        this.compression = compression;
        this.imageSize = imageSize;
        this.xPelsPerMeter = xPelsPerMeter;
        this.yPelsPerMeter = yPelsPerMeter;
        this.colorsUsed = colorsUsed;
        this.colorsImportant = colorsImportant;
    }

    public BitmapInfoHeader(RandomAccessInput in) throws IOException {
        size = in.readInt();
        // Core header: 16-bit unsigned width and height, and no compression or colour fields, so
        // such an image is never top-down.
        if (size == 12) {
            width = in.readUnsignedShort();
            height = in.readUnsignedShort();
            planes = in.readShort();
            bitCount = in.readShort();
            entryLength = 3;
        } else {
            // Any size other than 12 reads the 40-byte layout; this constructor does not read the
            // extra bytes of longer headers.
            width = in.readInt();
            height = in.readInt();
            planes = in.readShort();
            bitCount = in.readShort();
            compression = in.readInt();
            imageSize = in.readInt();
            xPelsPerMeter = in.readInt();
            yPelsPerMeter = in.readInt();
            colorsUsed = in.readInt();
            colorsImportant = in.readInt();
        }
    }

    /**
     * @return bytes of the header and the colour table after it (BITMAPINFO), as written
     */
    public int getLength() {
        // Example: 40 + 256 * 4 = 1064 bytes for a full 8-bit palette.
        return size + colorsUsed * entryLength;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        // Top-down images store a negative height; callers always get the row count.
        return Math.abs(height);
    }

    public short getBitCount() {
        return bitCount;
    }

    public int getRowLength() {
        return getRowLength(width, bitCount);
    }

    /**
     * @return bytes per row, padded to a multiple of 4
     */
    public static int getRowLength(int width, int bitCount) {
        // Example: width 10 at 24 bits gives (240 + 31) / 32 * 4 = 32 bytes. width * bitCount is
        // int arithmetic.
        return (width * bitCount + 31) / 32 * 4;
    }

    public void writeValues(RandomAccessIO io) throws IOException {
        // Always writes the 40-byte field layout, with size as it is stored.
        io.writeInt(size);
        io.writeInt(width);
        io.writeInt(height);
        io.writeShort(planes);
        io.writeShort(bitCount);
        io.writeInt(compression);
        io.writeInt(imageSize);
        io.writeInt(xPelsPerMeter);
        io.writeInt(yPelsPerMeter);
        io.writeInt(colorsUsed);
        io.writeInt(colorsImportant);
    }
}
