package com.cytania.reader.pro.decoder;

import static org.junit.Assert.assertNull;

import com.cytania.java.Rectangle;
import com.cytania.reader.png.PReader;
import com.cytania.reader.png.PngReader;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.zip.InflaterInputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;

/**
 * PReader finds the IDAT chunks by a hidden (empty) name, so the decoder's own parse finds no data. The test hands
 * the parser the IDAT data, as the PNG tests do, and runs it again: its rows reach the decoder's ReaderListener.
 */
public class PngDecoderTest {

    /** runs the decoder's parser again, with the IDAT data of the PNG */
    static void feed(PngDecoder d, byte[] png) throws Exception {
        assertNull(d.rowCache[0]);
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(png, 8, png.length - 8));
        while (in.available() > 0) {
            byte[] type = new byte[4];
            byte[] data = new byte[in.readInt()];
            in.readFully(type);
            in.readFully(data);
            in.readInt();
            if (new String(type, "ISO-8859-1").equals("IDAT")) {
                idat.write(data);
            }
        }
        Field inflater = PReader.class.getDeclaredField("inflater");
        inflater.setAccessible(true);
        inflater.set(d.pngParser, new InflaterInputStream(new ByteArrayInputStream(idat.toByteArray())));
        d.pngParser.readPNG();
    }

    static byte[] png(BufferedImage img, boolean interlace) throws Exception {
        Raster ras = img.getRaster();
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                for (int b = 0; b < ras.getNumBands(); b++) {
                    img.getRaster().setSample(x, y, b, (x * 37 + y * 11 + b * 71) * 251 % (1 << ras.getSampleModel().getSampleSize(b)));
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageWriter w = (ImageWriter) ImageIO.getImageWritersByFormatName("png").next();
        ImageOutputStream ios = ImageIO.createImageOutputStream(out);
        w.setOutput(ios);
        ImageWriteParam p = w.getDefaultWriteParam();
        p.setProgressiveMode(interlace ? ImageWriteParam.MODE_DEFAULT : ImageWriteParam.MODE_DISABLED);
        w.write(null, new IIOImage(img, null, null), p);
        ios.close();
        return out.toByteArray();
    }

    static void assertRows(int type, Rectangle roi, boolean interlace) throws Exception {
        BufferedImage img = new BufferedImage(11, 6, type);
        byte[] png = png(img, interlace);
        PngDecoder d = new PngDecoder(new PngReader(png), roi);
        feed(d, png);
        GifDecoderTest.assertPixels(d, img.getRaster(), roi);
    }

    @Test
    public void rowsGiveTheSamplesOfEachChannel() throws Exception {
        assertRows(BufferedImage.TYPE_3BYTE_BGR, null, false);
        assertRows(BufferedImage.TYPE_USHORT_GRAY, null, false);
        // rows of a region are stored from its first row on
        assertRows(BufferedImage.TYPE_BYTE_GRAY, new Rectangle(0, 2, 11, 3), false);
    }

    @Test
    public void interlacedImagesGiveRowsOfImageAndRegion() throws Exception {
        assertRows(BufferedImage.TYPE_BYTE_BINARY, null, true);
        assertRows(BufferedImage.TYPE_USHORT_GRAY, new Rectangle(3, 1, 7, 4), true);
    }
}
