package com.cytania.reader.pro.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cytania.java.Rectangle;
import com.cytania.reader.ArrayImageConsumer;
import com.cytania.reader.jng.JNGReader;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.jpeg.JpegTestAccess;
import com.cytania.reader.png.PngTestAccess;

import java.awt.image.BufferedImage;
import java.awt.image.ImageConsumer;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * The JNG chunk names are hidden: the JNG test's open() hands the reader the chunks it does not find. The JPEG inside
 * is decoded behind the licence check (JpegTestAccess), with the tables of a JpegReader of the same JPEG.
 */
public class JngDecoderTest {

    @Test
    public void rowsGiveTheDecodedColourSamples() throws Exception {
        BufferedImage img = new BufferedImage(21, 13, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 13; y++) {
            for (int x = 0; x < 21; x++) {
                img.setRGB(x, y, (x * 12) << 16 | (y * 19) << 8 | (200 - x * 5));
            }
        }
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(img, "jpeg", jpg);
        ByteArrayOutputStream jng = new ByteArrayOutputStream();
        jng.write(new byte[]{(byte) 139, 'J', 'N', 'G', 13, 10, 26, 10});
        jng.write(PngTestAccess.chunk("JHDR", new byte[]{0, 0, 0, 21, 0, 0, 0, 13, 10, 8, 8, 0, 0, 0, 0, 0}));
        jng.write(PngTestAccess.chunk("JDAT", jpg.toByteArray()));
        jng.write(PngTestAccess.chunk("IEND", new byte[0]));
        JNGReader r = new JNGReader(jng.toByteArray());
        Method open = Class.forName("com.cytania.reader.jng.JNGReaderTest").getDeclaredMethod("open", JNGReader.class);
        open.setAccessible(true);
        open.invoke(null, r);
        JpegReader tables = new JpegReader(jpg.toByteArray());

        ArrayImageConsumer full = new ArrayImageConsumer(true);
        JpegTestAccess.decode(r.getProducer0(0), tables, full);
        full.imageComplete(ImageConsumer.STATICIMAGEDONE);
        Rectangle roi = new Rectangle(3, 5, 9, 4);
        JngDecoder d = new JngDecoder(r, roi);
        assertNull(d.rowData[0]);
        ArrayImageConsumer pixels = new ArrayImageConsumer(true);
        JpegTestAccess.decode(r.getProducer0(0), tables, pixels);
        pixels.imageComplete(ImageConsumer.STATICIMAGEDONE);
        d.fill(pixels);
        for (int y = 0; y < roi.height; y++) {
            for (int x = 0; x < roi.width; x++) {
                int[] px = d.getTile(0, y).getPixel(x, 0, null);
                int argb = ((int[]) full.getArray())[(roi.y + y) * 21 + roi.x + x];
                assertEquals(argb & 0xffffff, px[0] << 16 | px[1] << 8 | px[2]);
            }
        }
    }
}
