package com.cytania.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.cytania.reader.pro.ColorTable;

import org.junit.Test;

public class ColorInfoTest {

    @Test
    public void factories() {
        ColorInfo rgb = ColorInfo.getRGB();
        // Space numbers follow the mapping in colorNamesPerColorSpace: 10 RGB, 11 ARGB, 12 grey.
        assertEquals(10, rgb.getColorSpace());
        assertEquals(24, rgb.getBitsPerPixel());
        assertEquals(3, rgb.getBytesPerPixel());
        assertEquals(3, rgb.getColorNames().length);
        ColorInfo argb = ColorInfo.getDefault();
        assertEquals(11, argb.getColorSpace());
        assertEquals(4, argb.getSamplesPerPixel());
        assertEquals(4, argb.getColorNames().length);
        ColorInfo grey = ColorInfo.getGreyscale();
        assertEquals(12, grey.getColorSpace());
        assertEquals(1, grey.getBytesPerPixel());
    }

    @Test
    public void colorNamesPerColorSpace() {
        // counts as the readers use the colour spaces: YCbCr 3, CMYK 4, Lab 3, RGB 3, ARGB 4, grey 1, indexed 1
        int[] spaces = {3, 6, 9, 10, 11, 12, 14};
        // counts[i] belongs to spaces[i], so both arrays must keep the same length and order.
        int[] counts = {3, 4, 3, 3, 4, 1, 1};
        for (int i = 0; i < spaces.length; i++) {
            assertEquals(counts[i], ColorInfo.getColorNames(spaces[i]).length);
            assertEquals(counts[i], ColorInfo.getColorCount(spaces[i]));
        }
        // A space outside the list answers an empty array rather than null or an exception.
        assertEquals(0, ColorInfo.getColorNames(0).length);
    }

    @Test
    public void builderWithTableAndNames() {
        // There are three planes of two entries, and entry 1 is red 255, green 128, blue 0.
        byte[][] planes = {{0, (byte) 255}, {0, (byte) 128}, {0, 0}};
        ColorTable table = new ColorTable.ColorTableByte3(8, planes, 3);
        // Only a table and the bits are set, yet the builder answers space 14, indexed.
        ColorInfo indexed = new ColorInfoBuilder().setColorTable(table).setBitsPerSample(new int[]{8}).create();
        assertEquals(14, indexed.getColorSpace());
        assertSame(table, indexed.getColorTable());
        // Entry 1 packs as opaque alpha ff, then ff, 80, 00.
        assertEquals(0xffff8000, indexed.getColorTable().getRGB(1));
        ColorInfo named = new ColorInfoBuilder().setColorSpace(13).setBitsPerSample(new int[]{8, 8})
                .setColorNames(new String[]{"grey", "mask"}).create();
        assertArrayEquals(new String[]{"grey", "mask"}, named.getColorNames());
        assertEquals(1, named.getColorIndex("mask"));
        assertEquals(-1, named.getColorIndex("alpha"));
    }
}
