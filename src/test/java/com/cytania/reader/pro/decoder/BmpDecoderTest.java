package com.cytania.reader.pro.decoder;

import static org.junit.Assert.assertEquals;

import com.cytania.java.Rectangle;
import com.cytania.reader.bmp.BmpReader;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;

public class BmpDecoderTest {

    /** a palette image, runs on the left, changing pixels on the right; compression null, BI_RLE8 or BI_RLE4 */
    static void assertRows(int bits, String compression, Rectangle roi) throws Exception {
        int n = 1 << bits;
        byte[] r = new byte[n], g = new byte[n], b = new byte[n];
        for (int i = 0; i < n; i++) {
            r[i] = (byte) (i * 37);
            g[i] = (byte) (i * 91);
            b[i] = (byte) (255 - i * 13);
        }
        BufferedImage img = new BufferedImage(13, 7, bits == 8 ? BufferedImage.TYPE_BYTE_INDEXED
                : BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(bits, n, r, g, b));
        for (int y = 0; y < 7; y++) {
            for (int x = 0; x < 13; x++) {
                img.getRaster().setSample(x, y, 0, (x < 6 ? y : x * 7 + y * 3) % n);
            }
        }
        ImageWriter w = (ImageWriter) ImageIO.getImageWritersByFormatName("bmp").next();
        ImageWriteParam p = w.getDefaultWriteParam();
        if (compression != null) {
            p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            p.setCompressionType(compression);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageOutputStream ios = ImageIO.createImageOutputStream(out);
        w.setOutput(ios);
        w.write(null, new IIOImage(img, null, null), p);
        ios.close();
        BmpReader reader = new BmpReader(out.toByteArray());
        assertEquals(compression == null ? 0 : bits == 8 ? 1 : 2, reader.getCompression());
        // javax.imageio's RLE4 runs differ from the image written: compare with what it reads back
        Raster ref = ImageIO.read(new ByteArrayInputStream(out.toByteArray())).getRaster();
        GifDecoderTest.assertPixels(new BmpDecoder(reader, roi), ref, roi);
    }

    @Test
    public void rowsGiveThePixelsOfTheImageAndRegion() throws Exception {
        assertRows(8, null, new Rectangle(3, 2, 5, 4));
        assertRows(8, "BI_RLE8", null);
        assertRows(4, "BI_RLE4", new Rectangle(3, 1, 7, 5));
    }

    @Test
    public void rows16BitGiveTheSamplesOfTheImage() throws Exception {
        // 5-5-5 as BI_RGB, 5-6-5 as bitfields
        int[] types = {BufferedImage.TYPE_USHORT_555_RGB, BufferedImage.TYPE_USHORT_565_RGB};
        Rectangle[] rois = {null, new Rectangle(3, 2, 5, 4)};
        for (int t = 0; t < types.length; t++) {
            BufferedImage img = new BufferedImage(13, 7, types[t]);
            for (int y = 0; y < 7; y++) {
                for (int x = 0; x < 13; x++) {
                    img.setRGB(x, y, x * 0x130B47 + y * 0x2F0915);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "bmp", out);
            GifDecoderTest.assertPixels(new BmpDecoder(new BmpReader(out.toByteArray()), rois[t]), img.getRaster(), rois[t]);
        }
    }
}
