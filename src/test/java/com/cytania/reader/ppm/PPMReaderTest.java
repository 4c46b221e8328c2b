package com.cytania.reader.ppm;

import org.junit.Test;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.*;

/**
 * PBM, PGM and PPM files of a few bytes; every decoded pixel is compared.
 */
public class PPMReaderTest {
    /**
     * Opaque black and white as ARGB.
     */
    static final int B = 0xFF000000, W = 0xFFFFFFFF;

    static byte[] file(String header, int... data) {
        // Headers here are ASCII, so the default charset gives one byte per character.
        byte[] h = header.getBytes();
        byte[] b = new byte[h.length + data.length];
        System.arraycopy(h, 0, b, 0, h.length);
        for (int i = 0; i < data.length; i++)
            b[h.length + i] = (byte) data[i];
        return b;
    }

    static void check(byte[] ppm, int... expected) throws IOException {
        assertTrue(PPMReader.canRead(ppm));
        assertArrayEquals(expected, (int[]) new PPMReader(ppm).getAsArray(0, true));
    }

    @Test
    public void p1AsciiBitsWithComment() throws IOException {
        // In P1 a 1 is black and a 0 white. Samples may break across lines, and the # line is
        // skipped.
        check(file("P1\n# two rows\n3 2\n1 0 1\n0 1\n0\n"), B, W, B, W, B, W);
    }

    @Test
    public void p2AsciiGreyScaledByMaxValue() throws IOException {
        // Samples scale by the maximum: 5 of 15 gives 5*255/15 = 85 (0x55).
        check(file("P2 3 1 15\n0 15 5\n"), B, W, 0xFF555555);
    }

    @Test
    public void p3AsciiRgb() throws IOException {
        check(file("P3 2 1 255 255 0 0  0 128 255\n"), 0xFFFF0000, 0xFF0080FF);
    }

    @Test
    public void p4RowsStartOnAByte() throws IOException {
        // 10 pixels a row: the last 6 bits of each second byte are padding
        check(file("P4\n10 2\n", 0xA5, 0x7F, 0x0F, 0xC0),
                B, W, B, W, W, B, W, B, W, B,
                W, W, W, W, B, B, B, B, B, B);
    }

    @Test
    public void p5Grey8And16() throws IOException {
        check(file("P5 3 1 255\n", 0, 100, 255), B, 0xFF646464, W);
        // Two-byte big-endian samples are scaled, not cut to their high byte: 0x8000 gives
        // 32768*255/65535 = 127 (0x7F), not 0x80.
        check(file("P5 2 1 65535\n", 0xFF, 0xFF, 0x80, 0x00), W, 0xFF7F7F7F);
    }

    @Test
    public void p6Rgb8And16FromFile() throws IOException {
        check(file("P6 2 1 255\n", 255, 0, 0, 1, 2, 3), 0xFFFF0000, 0xFF010203);
        File f = File.createTempFile("ppmtest", ".ppm");
        f.deleteOnExit();
        FileOutputStream out = new FileOutputStream(f);
        // Red 0xFFFF becomes 0xFF, green 0x8000 becomes 0x7F, blue 0 stays 0: 0xFFFF7F00.
        out.write(file("P6 1 1 65535\n", 0xFF, 0xFF, 0x80, 0x00, 0, 0));
        out.close();
        PPMReader reader = new PPMReader(f, false);
        assertArrayEquals(new int[]{0xFFFF7F00}, (int[]) reader.getAsArray(0, true));
        reader.close();
    }

    @Test
    public void truncatedOrNotPpm() throws IOException {
        try {
            // A header cut short fails in the constructor with EOFException.
            new PPMReader("P6 2".getBytes());
            fail("header cut short");
        } catch (EOFException expected) {
        }
        try {
            // A 2 x 2 RGB image needs 12 bytes and gets 5. This fails only on decoding, with
            // IllegalStateException.
            new PPMReader(file("P6 2 2 255\n", 255, 0, 0, 1, 2)).getAsArray(0, true);
            fail("pixels cut short");
        } catch (IllegalStateException expected) {
        }
        assertFalse(PPMReader.canRead("P7 1 1".getBytes()));
        assertFalse(PPMReader.canRead("BM".getBytes()));
    }
}
