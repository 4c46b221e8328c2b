/*
 * Decodes TGA pixel data row by row, uncompressed or RLE, true-color or color-mapped. The
 * constructor opens a child input at the image data offset and derives the pixel size and row
 * length from the header. It also mirrors the region vertically when rows are stored bottom-up.
 * getTile maps a tile row to a stored row and calls readRow, which reads forward through
 * readNextRow until that row is reached. Each row's offset, plus its RLE state for compressed
 * data, is recorded in rowOffsets. Rows already passed are re-read from that position instead of
 * from the start.
 */
package com.cytania.reader.pro.decoder;

import com.cytania.java.Rectangle;
import com.cytania.reader.ImageReader;
import com.cytania.reader.pro.DecoderTile;
import com.cytania.reader.pro.DecoderTileI;
import com.cytania.reader.tga.TargaReader;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.io.IOutils;
import com.cytania.uio.io.TargaRLEInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * TGA decoder
 */
public class TgaDecoder extends ImageDecoder {

    RandomAccessInput childInput;
    InputStream rowStream;
    TargaRLEInputStream rleStream;

    private int rowLength;
    private int bytesPerPixel;
    private boolean colorMapped;
    private boolean compressed;
    private boolean bottomUp;

    /**
     * Number of stored rows consumed so far, which is also the index of the next row readNextRow
     * will read.
     */
    int rowsRead;
    /**
     * Indexed by region-relative row, holding a RowSnapshot for each recorded row.
     */
    Object[] rowOffsets;

    public TgaDecoder(ImageReader reader) throws IOException {
        this(reader, null);
    }

    public TgaDecoder(ImageReader reader, Rectangle roi) throws IOException {
        super(reader, 0, roi);
        TargaReader targaReader = (TargaReader) reader;
        long imageDataOffset = targaReader.header.imageDataOffset;
        RandomAccessInput originalInput = reader.getInput();

        rowOffsets = new Object[getImageHeight()];

        // Positions in childInput and rowStream are counted from the first byte of pixel data.
        childInput = originalInput.createInputChild(imageDataOffset, 0, originalInput.getByteOrder(), false);
        rowStream = childInput.createInputStream(0);
        // Codes 1 and 9 fall through to 2 and 10. In TGA terms, 1 is color-mapped raw, 2 is
        // true-color raw, 9 is color-mapped RLE and 10 is true-color RLE. Any other code is
        // rejected, with the code appended to the message.
        switch (targaReader.header.dataTypeCode) {
            case 1:
                colorMapped = true;
            case 2:
                break;
            case 9:
                colorMapped = true;
            case 10:
                compressed = true;
                break;
            default:
                throw new IllegalArgumentException(new StringBuffer(messages[1])
                        .append(targaReader.header.dataTypeCode).toString());
        }

        // A clear bit 5 means the origin is at the bottom. The region is mirrored so its y counts
        // in stored order; for example, height 100, roi.y 10 and roi.height 20 give stored y 70.
        if ((targaReader.header.imageDescriptor & 0x20) == 0) {
            // rows are stored bottom-up: read the region's rows from the bottom
            bottomUp = true;
            if (roi != null) {
                this.roi = new Rectangle(roi.x, height - roi.y - roi.height, roi.width, roi.height);
            }
        }

        // Color-mapped pixels are one index byte. Otherwise the pixel size is bitsPerPixel / 8, so
        // 24 bits gives 3 and a 640-wide row is 1920 bytes.
        bytesPerPixel = colorMapped ? 1 : targaReader.header.bitsPerPixel / 8;
        rowLength = bytesPerPixel * targaReader.header.width;

        if (compressed) {
            // RLE packets repeat whole pixels, so the stream needs the pixel size.
            rleStream = new TargaRLEInputStream(rowStream, bytesPerPixel);
        }
    }

    protected byte[] readNextRow() throws IOException {
        byte[] rowData = new byte[rowLength];
        // Taken before reading, so the offset marks where this row starts.
        long rowOffset = childInput.getChildPosition(rowStream);
        if (compressed) {
            // The snapshot is taken before the row is consumed. It captures any RLE packet still
            // in progress so a later re-read can resume at this exact row.
            recordRowPosition(rowOffset, rleStream.makeSnapshot());
            IOutils.readFully(rleStream, rowData);
            if (TGA_LOW_MEM) {
                recordRowPosition(rowOffset, null);
                IOutils.readFully(rowStream, rowData);
            }
        } else {
            recordRowPosition(rowOffset, null);
            IOutils.readFully(rowStream, rowData);
        }
        // recordRowPosition used the value before this increment as the row's index.
        rowsRead++;
        return rowData;
    }

    public int getTileWidth() {
        return getImageWidth();
    }

    public int getTileHeight() {
        return 1;
    }

    public DecoderTileI getTile(int tileX, int tileY) throws IOException {
        if (tileX != 0) {
            throw new IllegalArgumentException(messages[0]);
        }
        // Bottom-up files count tile rows from the other end; for example, with getImageHeight()
        // 100, tileY 0 reads row 99.
        byte[] row = readRow(bottomUp ? getImageHeight() - 1 - tileY : tileY);
        byte[][] planes = new byte[1][];
        planes[0] = extractRoi(row);
        if (bytesPerPixel == 2) {
            // ARRRRRGG GGGBBBBB: the alpha bit goes after blue
            swapWords(planes[0], 1);
        }
        // The pixel width is passed in bits, for example 8 for color-mapped data and 24 for 3-byte
        // pixels.
        return new DecoderTile(planes, bitsPerSample, bytesPerPixel * 8, getTileWidth());
    }

    public void clean() {
    }

    protected int getRowLength(int width, int bitDepth) {
        // No extra byte per row; for example, width 10 at 16 bits gives (160 + 7) / 8 = 20 bytes.
        return ((width * bitDepth) + 7) / 8;
    }

    protected byte[] readRow(int row) throws IOException {
        byte[] result = null;
        // row is region-relative, and adding roi.y gives the stored row index.
        int imageRow = row + (roi != null ? roi.y : 0);
        // rows are read sequentially up to the requested one
        while (imageRow >= rowsRead) {
            // Each pass advances rowsRead by one, so the last row read here is exactly imageRow.
            result = readNextRow();
        }

        if (result == null) {
            // row was already read: re-read it from its recorded position
            RowSnapshot snapshot = (RowSnapshot) rowOffsets[row];
            InputStream in = childInput.createInputStream(snapshot.offset);
            result = new byte[rowLength];
            if (compressed) {
                // Restoring the snapshot lets a packet that straddles the row boundary continue
                // correctly.
                TargaRLEInputStream rleStream = new TargaRLEInputStream(in, snapshot.rleSnapshot);
                IOutils.readFully(rleStream, result);
                return result;
            }
            IOutils.readFully(in, result);
        }
        return result;
    }


    /**
     * Without a region, every row is recorded at its own index. With one, only rows inside it get
     * a slot at rowsRead - roi.y; for example, roi.y 70 and height 20 keep stored rows 70 to 89 in
     * slots 0 to 19.
     */
    private void recordRowPosition(long rowOffset, TargaRLEInputStream.Snapshot snapshot) {
        if (roi == null) {
            RowSnapshot rowSnapshot = new RowSnapshot(rowOffset, snapshot);
            rowOffsets[rowsRead] = rowSnapshot;
        } else if (rowsRead >= roi.y && rowsRead < roi.y + roi.height) {
            RowSnapshot rowSnapshot = new RowSnapshot(rowOffset, snapshot);
            rowOffsets[rowsRead - roi.y] = rowSnapshot;
        }
    }

    /**
     * Entry 0 is the tile-column error; entry 1 is the prefix for an unknown data type code.
     */
    private static String[] messages;

    static {
        messages = new String[]{
                getMessage("".toCharArray()),
                getMessage("".toCharArray())
        };
    }

    // XOR-decodes a message
    private static String getMessage(char[] chars) {
        int offset = 0;
        while (offset < chars.length) {
            char c = chars[offset];
            char mask = 0;
            // The mask is chosen by position modulo 5, so it repeats every five characters.
            switch (offset % 5) {
                case 0:
                    mask = 106;
                    break;
                case 1:
                    mask = 121;
                    break;
                case 2:
                    mask = 30;
                    break;
                case 3:
                    mask = 51;
                    break;
                default:
                    mask = 127;
            }
            chars[offset] = (char) (c ^ mask);
            offset++;
        }
        return new String(chars).intern();
    }

}
