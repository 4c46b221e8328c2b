package com.cytania.reader;

import static org.junit.Assert.assertArrayEquals;

import java.awt.image.ImageConsumer;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;

import org.junit.Test;

/**
 * TileImageConsumer fed by producers.
 */
public class TileImageConsumerTest {

    @Test
    public void tilesOfRawImage() {
        byte[] rgb = new byte[5 * 3 * 3];
        for (int i = 0; i < 15; i++) {
            rgb[i * 3] = (byte) i;
            rgb[i * 3 + 2] = (byte) 255;
        }
        // Tiles are 2 × 2 pixels, indexed [tile row][tile column].
        TileImageConsumer c = new TileImageConsumer(0, 2, 2);
        new RawImageReader(5, 3, rgb, false, 3).getProducer(0).startProduction(c);
        int[][][] tiles = (int[][][]) c.getArray();
        // Tile (0, 0) holds image pixels 0, 1, 5 and 6, whose red is their index.
        assertArrayEquals(new int[]{0xff0000ff, 0xff0100ff, 0xff0500ff, 0xff0600ff}, tiles[0][0]);
        // Tile row 1, column 2 has only pixel 14 inside the 5 × 3 image, and the rest stay 0.
        assertArrayEquals(new int[]{0xff0e00ff, 0, 0, 0}, tiles[1][2]);

        c = new TileImageConsumer(2, 2, 2);
        new RawImageReader(5, 3, rgb, false, 3).getProducer(0).startProduction(c);
        byte[][][] grey = (byte[][][]) c.getArray();
        // luma of (r, 0, 255), rounded: 0.2989 r + 29.2
        assertArrayEquals(new byte[]{29, 29, 31, 31}, grey[0][0]);
    }

    /** 16x3 pixels of 1 bit, packed; tiles of 4x2 pixels */
    static final byte[] ROWS = {(byte) 0xA5, (byte) 0xC3, 0x0F, 0x40, (byte) 0xFF, (byte) 0x81};
    static final IndexColorModel BW = new IndexColorModel(1, 2, new byte[]{0, -1}, new byte[]{0, -1}, new byte[]{0, -1});

    @Test
    public void packedRows() {
        // rows one after the other, offset and scansize counted in pixels
        TileImageConsumer c = new TileImageConsumer(0, 4, 2);
        // A scansize of 16 pixels is 2 bytes per row.
        new MemoryImageSource(16, 3, BW, ROWS, 0, 16).startProduction(c);
        assertPackedTiles((byte[][][]) c.getArray());

        // padded rows sent one at a time
        byte[] padded = new byte[9];
        for (int y = 0; y < 3; y++) {
            // Each row is padded to 3 bytes, so a row starts every 24 pixels.
            System.arraycopy(ROWS, y * 2, padded, y * 3, 2);
        }
        c = new TileImageConsumer(0, 4, 2);
        c.setDimensions(16, 3);
        c.setColorModel(BW);
        for (int y = 0; y < 3; y++) {
            c.setPixels(0, y, 16, 1, BW, padded, y * 24, 24);
        }
        c.imageComplete(ImageConsumer.STATICIMAGEDONE);
        assertPackedTiles((byte[][][]) c.getArray());

        c = new TileImageConsumer(1, 4, 2);
        new MemoryImageSource(16, 3, BW, ROWS, 0, 16).startProduction(c);
        int[][][] rgb = (int[][][]) c.getArray();
        // Row 0 bits 1010 alternate white and black, and row 1 starts at byte 2 (0x0F), so it is
        // all black.
        assertArrayEquals(new int[]{-1, 0xff000000, -1, 0xff000000, 0xff000000, 0xff000000, 0xff000000, 0xff000000}, rgb[0][0]);
    }

    @Test
    public void rowBlockFromInsideTileRow() {
        // row 0 alone, then rows 1 and 2 in one block that crosses into the second tile row
        for (int scan = 8; scan <= 16; scan += 8) {
            TileImageConsumer c = new TileImageConsumer(0, 4, 2);
            c.setDimensions(8, 3);
            c.setColorModel(BW);
            c.setPixels(0, 0, 8, 1, BW, new byte[]{(byte) 0x81, 0}, 0, scan);
            c.setPixels(0, 1, 8, 2, BW, scan == 8 ? new byte[]{0x42, 0x24} : new byte[]{0x42, 0, 0x24, 0}, 0, scan);
            c.imageComplete(ImageConsumer.STATICIMAGEDONE);
            byte[][][] tiles = (byte[][][]) c.getArray();
            // Row 0x81 splits into 1000 and 0001 and row 0x42 into 0100 and 0010, each nibble
            // moved to the high bits.
            assertArrayEquals(new byte[]{(byte) 0x80, 0x40}, tiles[0][0]);
            assertArrayEquals(new byte[]{0x10, 0x20}, tiles[0][1]);
            // Row 2 (0x24) starts the second tile row, and that tile's missing second row stays 0.
            assertArrayEquals(new byte[]{0x20, 0}, tiles[1][0]);
            assertArrayEquals(new byte[]{0x40, 0}, tiles[1][1]);
        }
    }

    static void assertPackedTiles(byte[][][] tiles) {
        // a tile row is one byte: 4 pixels and 4 bits of padding
        assertArrayEquals(new byte[]{(byte) 0xA0, 0x00}, tiles[0][0]);
        // Pixels 4 to 7 are the low nibble of 0xA5 and then of 0x0F.
        assertArrayEquals(new byte[]{0x50, (byte) 0xF0}, tiles[0][1]);
        assertArrayEquals(new byte[]{(byte) 0xC0, 0x40}, tiles[0][2]);
        // Image row 2 fills only the first row of tile row 1, so the second row is 0.
        assertArrayEquals(new byte[]{0x10, 0x00}, tiles[1][3]);
    }
}
