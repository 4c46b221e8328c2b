package com.cytania.reader.png;

import static org.junit.Assert.assertEquals;

import com.cytania.reader.ColorInfo;
import com.cytania.reader.ColorInfoBuilder;
import com.cytania.reader.RawImageReader;
import com.cytania.reader.png.chunk.IHDRchunk;
import com.cytania.reader.pro.ColorTable;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Test;

public class PngEncoderTest {
    /**
     * 13 is no multiple of 8, so a 1-bit row takes 2 bytes with 3 padding bits.
     */
    static final int W = 13, H = 7;

    static BufferedImage readBack(ByteArrayOutputStream png) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(png.toByteArray()));
        assertEquals(W, img.getWidth());
        assertEquals(H, img.getHeight());
        return img;
    }

    static int[] argb(int alpha) {
        int[] pixels = new int[W * H];
        for (int i = 0; i < pixels.length; i++) {
            // & binds tighter than |, so alpha sits above a 24-bit colour. The product stays below
            // 2^31 for i up to 90.
            pixels[i] = alpha << 24 | i * 0x3d5b79 & 0xffffff;
        }
        return pixels;
    }

    static void assertPixels(int[] expected, BufferedImage img) {
        for (int i = 0; i < expected.length; i++) {
            // Index i is at (i % W, i / W), row by row.
            assertEquals("pixel " + i, expected[i], img.getRGB(i % W, i / W));
        }
    }

    @Test
    public void writesAnAwtImageAsRgb() throws Exception {
        BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_ARGB);
        int[] pixels = argb(0x80);
        img.setRGB(0, 0, W, H, pixels, 0, W);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        new PngEncoder(png).encode(img);
        // the alpha is dropped
        assertPixels(argb(0xff), readBack(png));
    }

    @Test
    public void writesAnIndexedAwtImageAsRgb() throws Exception {
        BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_BYTE_INDEXED);
        // An indexed image stores the nearest palette colour, which may differ from the one set.
        // The expected values are therefore read back from img.
        img.setRGB(0, 0, W, H, argb(0xff), 0, W);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        new PngEncoder(png).encode(img);
        assertPixels(img.getRGB(0, 0, W, H, null, 0, W), readBack(png));
    }

    @Test
    public void writesRawRows() throws Exception {
        // 13 one-bit pixels need 2 bytes per row.
        byte[] bits = new byte[2 * H];
        for (int i = 0; i < bits.length; i++) {
            bits[i] = (byte) (i * 37 + 11);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        new PngEncoder(png).encode(new IHDRchunk(W, H, 1, 0, 0), bits);
        BufferedImage img = readBack(png);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // The most significant bit comes first: pixel x is bit 7 - x % 8 of byte x / 8 in
                // its row, e.g. x = 9 is bit 6 of byte 1. - binds tighter than >>, and >> tighter
                // than &.
                assertEquals(bits[y * 2 + x / 8] >> 7 - x % 8 & 1, img.getRaster().getSample(x, y, 0));
            }
        }
    }

    @Test
    public void writesTheImageOfAReader() throws Exception {
        byte[] rgb = new byte[W * H * 3];
        for (int i = 0; i < rgb.length; i++) {
            // The cast wraps, so values repeat every 256 / gcd(7, 256) = 256 bytes.
            rgb[i] = (byte) (i * 7);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        new PngEncoder(png).encode(new RawImageReader(W, H, rgb, false, 3), 0);
        BufferedImage img = readBack(png);
        for (int i = 0; i < W * H; i++) {
            // & 255 undoes the sign extension of the bytes.
            int expected = 0xff000000 | (rgb[3 * i] & 255) << 16 | (rgb[3 * i + 1] & 255) << 8 | rgb[3 * i + 2] & 255;
            assertEquals(expected, img.getRGB(i % W, i / W));
        }
    }

    @Test
    public void writesThePaletteImageOfAReader() throws Exception {
        // 256 entries of 3 bytes; i * 5 wraps past 255.
        final byte[] rgb = new byte[3 * 256];
        byte[] indices = new byte[W * H];
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = (byte) (i * 5);
        }
        for (int i = 0; i < indices.length; i++) {
            // The cast wraps every index into 0..255, all inside the 256-entry table.
            indices[i] = (byte) (i * 3);
        }
        RawImageReader reader = new RawImageReader(W, H, indices, false, 1) {
            public ColorInfo getColorInfo(int imageIndex) {
                return new ColorInfoBuilder().setColorTable(new ColorTable.ColorTableByte(8, rgb, 3))
                        .setBitsPerSample(new int[]{8}).create();
            }
        };
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // an image after the first: the bit depth is still that of its one sample
        new PngEncoder(png).encode(reader, 1);
        BufferedImage img = readBack(png);
        for (int i = 0; i < W * H; i++) {
            int k = (indices[i] & 255) * 3;
            assertEquals(0xff000000 | (rgb[k] & 255) << 16 | (rgb[k + 1] & 255) << 8 | rgb[k + 2] & 255, img.getRGB(i % W, i / W));
        }
    }

    @Test
    public void aFourSampleReaderGivesRgba() throws Exception {
        final int[] pixels = argb(0x5a);
        // The byte buffer only sets size and sample count. The pixels come from getAsArray as ARGB
        // ints, so the written image keeps their alpha.
        RawImageReader reader = new RawImageReader(W, H, new byte[W * H * 3], false, 3) {
            public ColorInfo getColorInfo(int imageIndex) {
                return ColorInfo.getARGB();
            }

            public Object getAsArray(int imageIndex, boolean asIntArray) {
                return pixels;
            }
        };
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        new PngEncoder(png).encode(reader, 0);
        BufferedImage img = readBack(png);
        // ImageIO reads an 8-bit RGBA PNG as TYPE_4BYTE_ABGR.
        assertEquals(BufferedImage.TYPE_4BYTE_ABGR, img.getType());
        assertPixels(pixels, img);
    }

    @Test
    public void aTwoSampleReaderGivesGreyAndAlpha() throws Exception {
        final int[] pixels = new int[W * H];
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is i * 5, and << 24 drops bits above 8. Grey is (i * 3) & 0xff, repeated in R,
            // G and B by 0x10101. For example, i = 2 gives 0x0a060606.
            pixels[i] = i * 5 << 24 | (i * 3 & 0xff) * 0x10101;
        }
        RawImageReader reader = new RawImageReader(W, H, new byte[W * H * 2], false, 2) {
            public ColorInfo getColorInfo(int imageIndex) {
                return new ColorInfoBuilder().setBitsPerSample(new int[]{8, 8}).create();
            }

            public Object getAsArray(int imageIndex, boolean asIntArray) {
                return pixels;
            }
        };
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        new PngEncoder(png).encode(reader, 0);
        BufferedImage img = readBack(png);
        for (int i = 0; i < W * H; i++) {
            // Grey is checked against the low byte, which equals the other two here.
            assertEquals("grey " + i, pixels[i] & 0xff, img.getRaster().getSample(i % W, i / W, 0));
            // >>> keeps alpha unsigned, 0..255.
            assertEquals("alpha " + i, pixels[i] >>> 24, img.getRaster().getSample(i % W, i / W, 1));
        }
    }
}
