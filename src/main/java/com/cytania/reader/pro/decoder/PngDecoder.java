/*
 * Decodes a PNG image into tiles that are one row high and as wide as the image. The constructor
 * sizes a row cache to the region height, or to the full image height when there is no region. It
 * then registers a ReaderListener on the reader and runs the PReader parse right away, so parsing
 * happens during construction. getTile later reads back whatever byte[][] plane set the cache
 * holds at the requested row index.
 */
package com.cytania.reader.pro.decoder;

import com.cytania.java.Rectangle;
import com.cytania.reader.png.PReader;
import com.cytania.reader.png.PngReader;
import com.cytania.reader.pro.DecoderTileI;
import com.cytania.reader.pro.PlanarDecoderRow;

import java.io.IOException;

public class PngDecoder extends ImageDecoder {
    PReader pngParser;
    /**
     * One slot per output row, each expected to hold a byte[][] of planes. With a region, tileY
     * counts from the region's top.
     */
    Object[] rowCache;

    public PngDecoder(PngReader reader) throws IOException {
        this(reader, null);
    }

    public PngDecoder(PngReader reader, Rectangle roi) throws IOException {
        super(reader, 0, roi);
        rowCache = new Object[roi != null ? roi.height : reader.getHeight(0)];
        // Registered before readPNG runs, so the listener is in place for the whole parse.
        reader.addEventListener(new ReaderListener(this));
        pngParser = new PReader(reader, 7, true);
        pngParser.readPNG();
    }

    /**
     * Drops the cache, so any getTile call afterwards throws a NullPointerException.
     */
    public void clean() {
        rowCache = null;
    }

    protected int getRowLength(int width, int bitDepth) {
        // Packed sample bytes plus one leading byte, matching the filter-type byte that starts
        // each PNG scanline. For example, width 10 at bit depth 3 gives 30 bits, (30 + 7) / 8 = 4,
        // plus 1 = 5.
        return 1 + ((width * bitDepth) + 7) / 8;
    }

    public DecoderTileI getTile(int tileX, int tileY) throws IOException {
        // Tiles span the full width, so 0 is the only valid column.
        if (tileX != 0) {
            throw new IllegalArgumentException(errorMessage);
        }
        // An index outside the cache throws ArrayIndexOutOfBoundsException; an empty slot is
        // passed on as null.
        byte[][] row = (byte[][]) rowCache[tileY];
        return new PlanarDecoderRow(row, bitsPerSample, getImageWidth());
    }

    public int getTileHeight() {
        return 1;
    }

    public int getTileWidth() {
        return getImageWidth();
    }

    private static String errorMessage;

    // XOR-decodes the error message
    static
    {
        char[] chars = "".toCharArray();
        int offset = 0;
        while (offset < chars.length)
        {
            char c = chars[offset];
            char mask = 0;
            // The mask is chosen by position modulo 5, giving a five-character repeating pattern.
            switch (offset % 5)
            {
                case 0:
                    mask = 112;
                    break;
                case 1:
                    mask = 85;
                    break;
                case 2:
                    mask = 76;
                    break;
                case 3:
                    mask = 95;
                    break;
                default:
                    mask = 125;
            }
            chars[offset] = (char) (c ^ mask);
            offset++;
        }
        errorMessage = new String(chars).intern();
    }
}
