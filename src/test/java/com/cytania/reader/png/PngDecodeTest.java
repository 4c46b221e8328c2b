package com.cytania.reader.png;

import static com.cytania.reader.png.PngSamples.assertDecodes;
import static com.cytania.reader.png.PngSamples.fill;
import static com.cytania.reader.png.PngSamples.palette;
import static com.cytania.reader.png.PngSamples.write;
import static org.junit.Assert.assertArrayEquals;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageTypeSpecifier;

import org.junit.Test;

/**
 * Decoding through PngImageProducer, PReader, ScanlineDecoder, the line readers and InterlaceReader, with the
 * IDAT data and PLTE chunk that the hidden keys do not find handed over (PngSamples.producer).
 * Twelve productions at most: the thirteenth of a JVM meets the licence check.
 */
public class PngDecodeTest {
    /**
     * Neither size is a multiple of 8, so 1, 2 and 4 bit rows end inside a byte and the Adam7
     * passes have uneven sizes.
     */
    static final int W = 23, H = 17;
    static final ColorSpace RGB = ColorSpace.getInstance(ColorSpace.CS_sRGB);

    static BufferedImage image(int type) {
        return fill(new BufferedImage(W, H, type));
    }

    static BufferedImage grey(int bits, boolean alpha) {
        // 16-bit grey needs USHORT storage.
        int type = bits == 16 ? DataBuffer.TYPE_USHORT : DataBuffer.TYPE_BYTE;
        return fill((alpha ? ImageTypeSpecifier.createGrayscale(bits, type, false, false)
                : ImageTypeSpecifier.createGrayscale(bits, type, false)).createBufferedImage(W, H));
    }

    static BufferedImage rgb16(boolean alpha) {
        int[] bands = alpha ? new int[]{0, 1, 2, 3} : new int[]{0, 1, 2};
        return fill(ImageTypeSpecifier.createInterleaved(RGB, bands, DataBuffer.TYPE_USHORT, alpha, false)
                .createBufferedImage(W, H));
    }

    @Test
    public void everyColourTypeAndBitDepthDecodes() throws Exception {
        // Eight productions here and four in adam7PassesDecode use the twelve a JVM allows;
        // another decoding test would go past that limit.
        BufferedImage[] images = {grey(1, false), grey(16, false), palette(2, W, H), palette(8, W, H),
                grey(8, true), grey(16, true), rgb16(false), image(BufferedImage.TYPE_INT_ARGB)};
        for (int i = 0; i < images.length; i++) {
            assertDecodes(write(images[i], false), null);
        }
    }

    @Test
    public void adam7PassesDecode() throws Exception {
        BufferedImage[] images = {image(BufferedImage.TYPE_INT_RGB), grey(4, false), palette(1, W, H), rgb16(true)};
        for (int i = 0; i < images.length; i++) {
            assertDecodes(write(images[i], true), null);
        }
    }

    @Test
    public void scanlineDecoderUndoesEachFilter() throws Exception {
        // 3 bytes per pixel and 4 pixels per row make a row 12 bytes.
        int bpp = 3, rowBytes = 4 * bpp;
        byte[] raw = new byte[5 * rowBytes];
        for (int i = 0; i < raw.length; i++) {
            raw[i] = (byte) (i * i * 29 + 7);
        }
        ByteArrayOutputStream filtered = new ByteArrayOutputStream();
        // Row f uses filter type f, so the five rows cover None, Sub, Up, Average and Paeth in
        // order. Row 0 uses None, which needs no row above.
        for (int f = 0; f < 5; f++) {
            filtered.write(f);
            for (int i = 0; i < rowBytes; i++) {
                int x = f * rowBytes + i;
                // a is left, b above, c upper left; each is 0 outside the image, as PNG defines.
                int a = i >= bpp ? raw[x - bpp] & 0xff : 0;
                int b = f > 0 ? raw[x - rowBytes] & 0xff : 0;
                int c = i >= bpp && f > 0 ? raw[x - rowBytes - bpp] & 0xff : 0;
                // Paeth with p = a + b - c: pa = |p - a| = |b - c|, pb = |a - c|, pc = |a + b -
                // 2c|. Ties prefer a, then b.
                int pa = Math.abs(b - c), pb = Math.abs(a - c), pc = Math.abs(a + b - 2 * c);
                int[] predictor = {0, a, b, (a + b) / 2, pa <= pb && pa <= pc ? a : pb <= pc ? b : c};
                // write keeps the low 8 bits, so the difference is taken mod 256.
                filtered.write(raw[x] - predictor[f]);
            }
        }
        // 8 * bpp is 24, the bits of one pixel; rowBytes + 1 is 13, a row with its filter-type
        // byte.
        ScanlineDecoder decoder = new ScanlineDecoder(new ByteArrayInputStream(filtered.toByteArray()), 8 * bpp, rowBytes + 1);
        byte[] decoded = new byte[raw.length];
        decoder.read(decoded);
        assertArrayEquals(raw, decoded);
    }
}
