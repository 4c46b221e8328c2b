package com.cytania.reader.bmp;

import com.cytania.reader.tiff.type.Orientation;
import com.cytania.uio.io.BitInputStream;
import com.cytania.uio.io.IOutils;
import com.cytania.uio.io.RLE4InputStream;
import com.cytania.uio.io.RLE8InputStream;
import com.cytania.uio.io.RLEInputStream;
import com.cytania.uio.io.UnexpectedEOFException;

import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.InputStream;

/**
 * Gives the rows of an uncompressed or RLE compressed BMP.
 */
class BmpRowProducer extends BmpImageProducer {
    /**
     * RLE: the decoded rows, in file order
     */
    byte[][] rows;

    BmpRowProducer(BmpReader reader) throws IOException {
        super(reader);
        // Pixel data of every depth other than 8 bits are given as default ARGB.
        if (getBitCount() != 8) {
            sourceColorModel = ColorModel.getRGBdefault();
        } else if (reader.palette == null) {
            sourceColorModel = getGCM();
        } else {
            // Transparent index -1: no palette entry is transparent.
            sourceColorModel = new IndexColorModel(8, reader.palette.length, reader.palette, 0, false, -1, DataBuffer.TYPE_BYTE);
        }
    }

    /**
     * @param y row, counted from the bottom of the image
     */
    protected byte[] getByteRow(int y, byte[] buf) throws IOException {
        // r is the row's index in the file; rows run bottom-up unless the height is negative.
        int r = reader.getOrientation() == Orientation.TOP_LEFT ? getHeight() - 1 - y : y;
        if (reader.getCompression() == 1 || reader.getCompression() == 2) {
            // RLE data can't be sought to a given row, so all rows are decoded on first use and
            // kept.
            if (rows == null) {
                decodeRle();
            }
            return rows[r];
        }
        if (buf == null) {
            buf = new byte[reader.getRowLength()];
        }
        // Uncompressed rows are stored back to back; buf.length must equal getRowLength, since the
        // offset is computed from it.
        input.seek(reader.getOffsetToBits() + (long) r * buf.length);
        input.readFully(buf);
        return buf;
    }

    private void decodeRle() throws IOException {
        rows = new byte[getHeight()][reader.getRowLength()];
        InputStream in = input.createInputStream(reader.getOffsetToBits());
        // Compression 1 is RLE8; 2 is RLE4, read through a bit stream.
        RLEInputStream rle = reader.getCompression() == 1 ? new RLE8InputStream(in) : new RLE4InputStream(new BitInputStream(in));
        for (int r = 0; r < rows.length; r++) {
            try {
                // A row that ends early throws EndOfLineException, and its remaining bytes stay 0.
                IOutils.readFully(rle, rows[r]);
                // the end of line code
                rle.read();
            } catch (RLEInputStream.EndOfLineException e) {
            } catch (UnexpectedEOFException e) {
                // end of bitmap: the remaining rows stay 0
            }
            // Every row, whether full, short or past the end, moves the stream on to the next row.
            rle.nextRow();
        }
    }
}
