package com.cytania.reader.pro.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cytania.java.Rectangle;
import com.cytania.reader.ArrayImageConsumer;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.jpeg.JpegTestAccess;

import java.awt.image.BufferedImage;
import java.awt.image.ImageConsumer;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * BaselineDecoder's licence check stops the decoder's own decoding: its rows stay empty. Behind the check (the JPEG
 * test's steps of decodeFrame after it, JpegTestAccess) the same decoding fills them.
 */
public class JpegDecoderTest {

    static int[] decodeBehindCheck(JpegReader r, JpegDecoder d) throws Exception {
        ArrayImageConsumer pixels = new ArrayImageConsumer(true);
        JpegTestAccess.decode(r.getProducer0(0), r, pixels);
        pixels.imageComplete(ImageConsumer.STATICIMAGEDONE);
        if (d != null) {
            d.fill(pixels);
        }
        return (int[]) pixels.getArray();
    }

    static void assertRows(int type, Rectangle roi) throws Exception {
        BufferedImage img = new BufferedImage(21, 13, type);
        for (int y = 0; y < 13; y++) {
            for (int x = 0; x < 21; x++) {
                img.setRGB(x, y, (x * 12) << 16 | (y * 19) << 8 | (200 - x * 5));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpeg", out);
        JpegReader r = new JpegReader(out.toByteArray());
        int[] full = decodeBehindCheck(r, null);
        JpegDecoder d = new JpegDecoder(r, roi);
        assertNull(d.rowData[0]);
        decodeBehindCheck(r, d);
        int n = r.getSamplesPerPixel(0), x0 = roi == null ? 0 : roi.x, y0 = roi == null ? 0 : roi.y;
        for (int y = 0; y < d.getImageHeight(); y++) {
            for (int x = 0; x < d.getImageWidth(); x++) {
                int[] px = d.getTile(0, y).getPixel(x, 0, null);
                int argb = full[(y0 + y) * 21 + x0 + x];
                for (int i = 0; i < n; i++) {
                    assertEquals(argb >> 8 * (n - 1 - i) & 0xff, px[i]);
                }
            }
        }
    }

    @Test
    public void rowsGiveTheDecodedSamples() throws Exception {
        assertRows(BufferedImage.TYPE_INT_RGB, new Rectangle(3, 5, 9, 4));
        assertRows(BufferedImage.TYPE_BYTE_GRAY, null);
    }
}
