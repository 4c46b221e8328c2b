package com.cytania.reader.tga;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import static org.junit.Assert.*;

/**
 * TGA files of a few bytes; every decoded pixel is compared. Pixels and colour map entries are stored B, G, R(, A).
 */
public class TargaReaderTest {
    static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;

    /** header, colour map, data and, if footer, a TARGA 2.0 footer without extension */
    static byte[] tga(int type, int bits, int w, int h, int descriptor, int mapLength, int mapDepth, int[] mapAndData, boolean footer) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] header = {0, mapLength > 0 ? 1 : 0, type, 0, 0, mapLength, 0, mapDepth, 0, 0, 0, 0, w, 0, h, 0, bits, descriptor};
        for (int i = 0; i < header.length; i++)
            out.write(header[i]);
        for (int i = 0; i < mapAndData.length; i++)
            out.write(mapAndData[i]);
        if (footer) {
            out.write(new byte[24], 0, 24);
            out.write('.');
            out.write(0);
        }
        return out.toByteArray();
    }

    static void check(byte[] tga, int... expected) throws IOException {
        assertTrue(TargaReader.canRead(tga));
        assertArrayEquals(expected, (int[]) new TargaReader(tga).getAsArray(0, true));
    }

    @Test
    public void rle24BottomUp() throws IOException {
        // bottom row: a run of 3 x (1,2,3); top row: 3 raw pixels
        check(tga(10, 24, 3, 2, 0, 0, 0, new int[]{0x82, 1, 2, 3, 0x02, 10, 20, 30, 40, 50, 60, 70, 80, 90}, true),
                0xFF1E140A, 0xFF3C3228, 0xFF5A5046, 0xFF030201, 0xFF030201, 0xFF030201);
    }

    @Test
    public void raw32AlphaTopDown() throws IOException {
        // no footer: identified by its header; origin top-left, 8 alpha bits
        check(tga(2, 32, 2, 2, 0x28, 0, 0, new int[]{1, 2, 3, 4, 5, 6, 7, 255, 9, 10, 11, 12, 13, 14, 15, 16}, false),
                0x04030201, 0xFF070605, 0x0C0B0A09, 0x100F0E0D);
    }

    @Test
    public void colourMapped8BottomUp() throws IOException {
        // map: red, green, blue; bottom row 0 1, top row 2 0
        check(tga(1, 8, 2, 2, 0, 3, 24, new int[]{0, 0, 255, 0, 255, 0, 255, 0, 0, 0, 1, 2, 0}, true),
                BLUE, RED, RED, GREEN);
    }

    @Test
    public void rleColourMappedWith16BitMap() throws IOException {
        // map: 0xFC00 red, 0x801F blue (ARRRRRGG GGGBBBBB, little-endian); a run of 2 x 1, then raw 0
        check(tga(9, 8, 3, 1, 0, 2, 16, new int[]{0x00, 0xFC, 0x1F, 0x80, 0x81, 1, 0x00, 0}, true),
                0xFF0000F8, 0xFF0000F8, 0xFFF80000);
    }

    @Test
    public void trueColour16() throws IOException {
        // 0xFC00 red and 0x83E0 green, attribute bit set, little-endian
        TargaReader reader = new TargaReader(tga(2, 16, 2, 1, 1, 0, 0, new int[]{0x00, 0xFC, 0xE0, 0x83}, true));
        assertArrayEquals(new int[]{0xFFF80000, 0xFF00F800}, (int[]) reader.getAsArray(0, true));
        assertArrayEquals(new int[]{5, 5, 5, 1}, reader.getBitsPerSample(0));
    }

    @Test
    public void notTarga() {
        assertFalse(TargaReader.canRead("P6 1 1 255 and some more bytes.".getBytes()));
        assertFalse(TargaReader.canRead(null));
    }
}
