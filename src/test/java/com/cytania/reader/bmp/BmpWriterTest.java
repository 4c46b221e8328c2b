package com.cytania.reader.bmp;

import com.cytania.uio.bio.ByteArrayRandomAccessIO;
import com.cytania.uio.io.ByteArray2DInputStream;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import static org.junit.Assert.*;

/**
 * BmpWriter to memory (RandomAccessIO), read back with BmpReader and javax.imageio; widths not a multiple of 4.
 */
public class BmpWriterTest {

    /**
     * Checks the writer's output against two decoders.
     */
    static void readBack(byte[] bmp, int w, int h, int[] expected) throws IOException {
        // the file size in the file header
        assertEquals(bmp.length, bmp[2] & 0xFF | (bmp[3] & 0xFF) << 8);
        int[] pixels = (int[]) new BmpReader(bmp).getAsArray(0, true);
        BufferedImage im = ImageIO.read(new ByteArrayInputStream(bmp));
        for (int i = 0; i < expected.length; i++) {
            assertEquals("BmpReader " + i, Integer.toHexString(expected[i]), Integer.toHexString(pixels[i]));
            assertEquals("javax " + i, Integer.toHexString(expected[i]), Integer.toHexString(im.getRGB(i % w, i / w)));
        }
    }

    @Test
    public void palette8AsMainWritesIt() throws IOException {
        int w = 5, h = 3;
        byte[][] rows = new byte[h][w];
        byte[] palette = new byte[256 * 4];
        int[] expected = new int[w * h];
        for (int i = 0; i < 256; i++) {
            palette[i * 4] = (byte) i;
            palette[i * 4 + 1] = (byte) (255 - i);
            palette[i * 4 + 2] = (byte) (i * 7);
        }
        for (int i = 0; i < w * h; i++) {
            int v = i * 11;
            rows[i / w][i % w] = (byte) v;
            // Palette entries are blue, green, red and one unused byte, so index v gives red v*7,
            // green 255-v and blue v; v = 11 gives 0xFF4DF40B.
            expected[i] = 0xFF000000 | (v * 7 & 0xFF) << 16 | (255 - v) << 8 | v;
        }
        ByteArrayRandomAccessIO io = new ByteArrayRandomAccessIO(0);
        // channels and bits per channel swapped, as main passes them
        new BmpWriter(w, h, 8, 1, palette).writeImage(io, new ByteArray2DInputStream(rows), 1);
        readBack(io.toByteArray(), w, h, expected);
    }

    @Test
    public void rgb24And32() throws IOException {
        int w = 5, h = 3;
        for (int channels = 3; channels <= 4; channels++) {
            byte[] data = new byte[w * h * channels];
            int[] expected = new int[w * h];
            for (int i = 0; i < w * h; i++) {
                // Input is red, green, blue per pixel; with 4 channels the leading byte of each
                // pixel is skipped and left 0.
                int p = i * channels + channels - 3;
                data[p] = (byte) (i * 10);
                data[p + 1] = (byte) (i * 20);
                data[p + 2] = (byte) (i * 30);
                expected[i] = 0xFF000000 | (i * 10 & 0xFF) << 16 | (i * 20 & 0xFF) << 8 | i * 30 & 0xFF;
            }
            ByteArrayRandomAccessIO io = new ByteArrayRandomAccessIO(0);
            // At 5 pixels, a 24-bit row is 15 bytes, padded to 16.
            new BmpWriter(w, h, channels, 8, null).writeImage(io, data, channels);
            readBack(io.toByteArray(), w, h, expected);
        }
    }

    @Test
    public void bilevelThreshold() throws IOException {
        // 12 bits a row: the last half byte of each row is flushed
        int w = 12, h = 3;
        byte[] data = new byte[w * h];
        int[] expected = new int[w * h];
        for (int i = 0; i < w * h; i++) {
            // 200 and 40 lie either side of the threshold, giving white and black.
            data[i] = (byte) (i % 3 == 0 ? 200 : 40);
            expected[i] = i % 3 == 0 ? 0xFFFFFFFF : 0xFF000000;
        }
        // Index 0 is black and index 1 is white, 4 bytes each.
        byte[] palette = {0, 0, 0, 0, (byte) 255, (byte) 255, (byte) 255, 0};
        ByteArrayRandomAccessIO io = new ByteArrayRandomAccessIO(0);
        new BmpWriter(w, h, 1, 1, palette).writeImage(io, data, 1);
        readBack(io.toByteArray(), w, h, expected);
    }

    @Test
    public void packed4Bit() throws IOException {
        // negative bits: packed input, here 4-bit indices two a byte, rows following each other
        int w = 5, h = 3;
        byte[] data = new byte[(w * h + 1) / 2];
        byte[] palette = new byte[16 * 4];
        int[] expected = new int[w * h];
        for (int i = 0; i < 16; i++)
            palette[i * 4 + 1] = (byte) (i * 16);
        for (int i = 0; i < w * h; i++) {
            // Even pixels go in the high nibble. Rows run on without padding, so row 1 starts in
            // the low nibble of byte 2. 15 pixels fill 8 bytes, and the last low nibble is unused.
            data[i / 2] |= i << (i % 2 == 0 ? 4 : 0);
            expected[i] = 0xFF000000 | i * 16 << 8;
        }
        ByteArrayRandomAccessIO io = new ByteArrayRandomAccessIO(0);
        new BmpWriter(w, h, 1, 4, palette).writeImage(io, data, -2);
        readBack(io.toByteArray(), w, h, expected);
    }
}
