package com.cytania.reader.pro;

import static org.junit.Assert.assertArrayEquals;

import com.cytania.reader.ColorInfo;
import com.cytania.reader.ColorInfoBuilder;

import java.awt.image.PixelGrabber;

import org.junit.Test;

public class DisplayTileTest {

    /** a 3x2 tile, all 0 but (2,0) = a and (1,1) = b, shown as ARGB */
    static int[] show(ColorInfo info, int[] a, int[] b) throws Exception {
        // One plane of two rows, each rounded up to bytes: 1 byte at 1 bit, 9 bytes at 24 bits.
        TileInfo tile = new TileInfo(info, 3, 2, new byte[][]{new byte[2 * ((3 * info.getBitsPerPixel() + 7) / 8)]});
        tile.setPixel(2, 0, a);
        tile.setPixel(1, 1, b);
        // PixelGrabber with true converts every pixel to default ARGB.
        PixelGrabber g = new PixelGrabber(DisplayTile.create(tile).getImage(), 0, 0, 3, 2, true);
        g.grabPixels();
        return (int[]) g.getPixels();
    }

    static ColorInfo info(int colorSpace, int[] bits) {
        return new ColorInfoBuilder().setColorSpace(colorSpace).setBitsPerSample(bits).create();
    }

    @Test
    public void tilesBecomeImages() throws Exception {
        int k = 0xff000000, w = 0xffffffff;
        // Under colour space 1 a sample of 1 shows white; under 2, 1 shows black and 0 white.
        assertArrayEquals(new int[]{k, k, w, k, w, k}, show(info(1, new int[]{1}), new int[]{1}, new int[]{1}));
        assertArrayEquals(new int[]{w, w, k, w, k, w}, show(info(2, new int[]{1}), new int[]{1}, new int[]{1}));
        assertArrayEquals(new int[]{k, k, 0xff808080, k, 0xff010101, k}, show(info(12, new int[]{8}), new int[]{128}, new int[]{1}));
        // Two interleaved RGB entries: unset pixels show entry 0, 0x0a141e.
        ColorTable table = new ColorTable.ColorTableByte(8, new byte[]{10, 20, 30, 40, 50, 60}, 3);
        ColorInfo indexed = new ColorInfoBuilder().setColorTable(table).setBitsPerSample(new int[]{8}).create();
        assertArrayEquals(new int[]{0xff0a141e, 0xff0a141e, 0xff28323c, 0xff0a141e, 0xff28323c, 0xff0a141e},
                show(indexed, new int[]{1}, new int[]{1}));
        // the colour names are hidden literals (all ""): every channel maps to the first, so RGB shows red as grey
        assertArrayEquals(new int[]{k, k, 0xff505050, k, 0xff090909, k},
                show(info(10, new int[]{8, 8, 8}), new int[]{0x50, 0x60, 0x70}, new int[]{9, 8, 7}));
    }
}
