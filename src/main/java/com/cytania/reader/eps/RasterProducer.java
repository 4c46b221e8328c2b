package com.cytania.reader.eps;

import com.cytania.reader.ImageProducerAdapter;
import com.cytania.uio.io.IOutils;
import com.cytania.uio.io.RandomAccessInputStream;

import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Gives the rows of an ImageDataReader: 1- or 8-bit grey samples, stored as bytes or as hex digits.
 */
class RasterProducer extends ImageProducerAdapter {
    private static final byte[] BLACK_WHITE = {0, (byte) 255};
    private static final ColorModel BILEVEL = new IndexColorModel(1, 2, BLACK_WHITE, BLACK_WHITE, BLACK_WHITE);

    ImageDataReader reader;
    /**
     * the data are hex digits; other chars between them are skipped
     */
    boolean hex;

    RasterProducer(ImageDataReader reader) throws IOException {
        this(reader, 1);
    }

    /**
     * @param encoding how the data are stored, as in %ImageData: 1 binary, 2 hex
     */
    RasterProducer(ImageDataReader reader, int encoding) throws IOException {
        super(reader.getFileInfo().getImageInfo(0));
        this.reader = reader;
        hex = encoding == 2;
    }

    public int getWidth() {
        return reader.width;
    }

    public int getHeight() {
        return reader.height;
    }

    protected void loadImage() throws IOException {
        // Rows are padded to whole bytes, e.g. width 10 at 1 bit gives 2 bytes.
        byte[] row = new byte[(reader.width * reader.bitsPerPixel + 7) / 8];
        // 1-bit data get a two-entry black and white model; every other depth uses getGCM.
        sourceColorModel = reader.bitsPerPixel == 1 ? BILEVEL : getGCM();
        // The data are read in one pass from dataOffset on; rows are never sought.
        InputStream in = new BufferedInputStream(new RandomAccessInputStream(reader.getInput(), reader.dataOffset));
        for (int y = 0; y < reader.height; y++) {
            if (hex) {
                readHex(in, row);
            } else {
                IOutils.readFully(in, row);
            }
            if (reader.preview && reader.bitsPerPixel == 1) {
                // in an EPSI preview 0 is white
                for (int i = 0; i < row.length; i++) {
                    row[i] = (byte) ~row[i];
                }
            }
            // The scan size is the padded row length.
            setPixels(0, y, reader.width, 1, sourceColorModel, row, 0, row.length);
        }
    }

    private static void readHex(InputStream in, byte[] row) throws IOException {
        // i counts hex digits, two per byte, and the first digit of each pair fills the high
        // nibble.
        for (int i = 0; i < row.length * 2; ) {
            int c = in.read();
            // Data that end inside a row throw EOFException.
            if (c < 0) {
                throw new EOFException();
            }
            // c is a byte value from 0 to 255; a negative value marks a char that is skipped.
            int v = ImageDataReader.HEX_VALUES[c];
            if (v >= 0) {
                row[i / 2] = (byte) ((i % 2) == 0 ? v << 4 : row[i / 2] | v);
                i++;
            }
        }
    }
}
