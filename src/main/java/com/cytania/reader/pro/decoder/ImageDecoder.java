package com.cytania.reader.pro.decoder;

import com.cytania.java.Rectangle;
import com.cytania.reader.ColorInfo;
import com.cytania.reader.ImageReader;
import com.cytania.reader.pro.DecoderTileI;
import com.cytania.uio.ByteArray;
import com.cytania.uio.ByteArrayIO;

import java.io.IOException;

/**
 * Decodes one image of a reader tile by tile; a region of interest is set on the reader too.
 */
public abstract class ImageDecoder {

    /** never set: TgaDecoder reads compressed rows through the RLE stream only */
    public static boolean TGA_LOW_MEM;

    protected ImageReader reader;
    protected int index;
    protected Rectangle roi;
    protected ColorInfo colorInfo;
    protected int[] bitsPerSample;
    /** bits per pixel as stored */
    protected int pixelSize;
    /** size of the whole image */
    protected int width;
    protected int height;

    public ImageDecoder(ImageReader reader, int index) throws IOException {
        this(reader, index, null);
    }

    public ImageDecoder(ImageReader reader, int index, Rectangle roi) throws IOException {
        this.reader = reader;
        this.index = index;
        this.roi = roi;
        if (roi != null) {
            // The region goes to the reader before the colour info and sizes are read from it.
            reader.setROI(index, roi);
        }
        colorInfo = reader.getColorInfo(index);
        bitsPerSample = colorInfo.getBitsPerSample();
        pixelSize = reader.getPixelSize(index);
        width = reader.getWidth(index);
        height = reader.getHeight(index);
    }

    /**
     * @return width of the region of interest, else of the image
     */
    public int getImageWidth() {
        return roi != null ? roi.width : width;
    }

    /**
     * @return height of the region of interest, else of the image
     */
    public int getImageHeight() {
        return roi != null ? roi.height : height;
    }

    public abstract int getTileWidth();

    public abstract int getTileHeight();

    public abstract DecoderTileI getTile(int tileX, int tileY) throws IOException;

    /**
     * Frees what the decoder keeps.
     */
    public abstract void clean();

    /**
     * @return bytes of a row of w pixels of bitsPerPixel bits
     */
    protected abstract int getRowLength(int w, int bitsPerPixel);

    /**
     * Turns the little-endian 16-bit pixels of a row into big-endian ones, each rotated left by shift bits, so that
     * their samples are read in order from the top bit.
     */
    protected static void swapWords(byte[] row, int shift) {
        // An odd last byte is left as it is.
        for (int i = 0; i + 1 < row.length; i += 2) {
            int w = row[i] & 0xFF | (row[i + 1] & 0xFF) << 8;
            // shift must be 0 to 16: bytes 0x34 0x12 form 0x1234, and shift 4 stores 0x23 0x41.
            w = w << shift | w >> (16 - shift);
            row[i] = (byte) (w >> 8);
            row[i + 1] = (byte) w;
        }
    }

    /**
     * @return the pixels of a whole row that lie in the region of interest, the row itself if there is none
     */
    protected byte[] extractRoi(byte[] row) {
        // Returns the same array, not a copy.
        if (roi == null) {
            return row;
        }
        // The output row is sized by the subclass's getRowLength.
        byte[] chunk = new byte[getRowLength(roi.width, pixelSize)];
        ByteArray input = new ByteArray(row);
        ByteArray output = new ByteArray(chunk);
        // Pixels are copied bit by bit, so sizes that are not a multiple of 8 work: 4-bit pixels
        // with roi.x = 3 skip 12 bits.
        ByteArrayIO.skipBits(input, roi.x * pixelSize);
        for (int i = 0; i < roi.width; i++) {
            ByteArrayIO.write(output, ByteArrayIO.read(input, pixelSize), pixelSize);
        }
        return chunk;
    }
}
