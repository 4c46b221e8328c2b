package com.cytania.reader.pro.decoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cytania.java.Rectangle;
import com.cytania.reader.gif.GIFReader;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class GifDecoderTest {

    @Test
    public void rowsGiveThePaletteIndicesOfTheImageAndRegion() throws Exception {
        byte[] r = new byte[16], g = new byte[16], b = new byte[16];
        for (int i = 0; i < 16; i++) {
            r[i] = (byte) (i * 37);
            g[i] = (byte) (i * 91);
            b[i] = (byte) (255 - i * 13);
        }
        BufferedImage img = new BufferedImage(13, 7, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(8, 16, r, g, b));
        for (int y = 0; y < 7; y++) {
            for (int x = 0; x < 13; x++) {
                img.getRaster().setSample(x, y, 0, (x * 7 + y * 3) % 16);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "gif", out);
        GIFReader reader = new GIFReader(out.toByteArray());
        assertEquals(4, reader.getPixelSize(0));
        assertPixels(new GifDecoder(reader, 0), img.getRaster(), null);
        // a region starting inside a byte of 4-bit pixels
        Rectangle roi = new Rectangle(3, 2, 7, 4);
        GifDecoder d = new GifDecoder(reader, 0, roi);
        assertEquals(7, d.getTileWidth());
        assertEquals(4, d.getImageHeight());
        assertPixels(d, img.getRaster(), roi);
    }

    /** asserts the samples of each pixel of the decoder's rows, those of the region of the raster */
    static void assertPixels(ImageDecoder d, Raster ref, Rectangle roi) throws Exception {
        int x0 = roi == null ? 0 : roi.x, y0 = roi == null ? 0 : roi.y;
        for (int y = 0; y < d.getImageHeight(); y++) {
            for (int x = 0; x < d.getImageWidth(); x++) {
                assertArrayEquals(x + "," + y, ref.getPixel(x0 + x, y0 + y, (int[]) null), d.getTile(0, y).getPixel(x, 0, null));
            }
        }
    }
}
