package com.cytania.reader.pro.decoder;

import com.cytania.java.Rectangle;
import com.cytania.reader.png.Chunks;
import com.cytania.reader.png.PngReader;
import com.cytania.reader.png.chunk.GenericChunk;
import com.cytania.reader.png.chunk.PngChunk;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;

/**
 * PReader finds the IDAT chunks by a hidden (empty) name: the test hands the reader the IDAT data under that name, so
 * the decoder's own parse finds it and its rows reach the decoder's ReaderListener.
 */
public class PngDecoderTest {

    /**
     * Gives the reader the PNG's IDAT data, cut to length bytes, under the hidden name by which PReader looks up all
     * data chunks; the palette and transparency, looked up one by one by hidden names too, stay none.
     */
    static PngReader addIdat(PngReader r, byte[] png, int length) throws Exception {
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
        final PngChunk[] data = {new GenericChunk(0, Arrays.copyOf(idat.toByteArray(), Math.min(length, idat.size())))};
        Field field = PngReader.class.getDeclaredField("chunks");
        field.setAccessible(true);
        final Chunks chunks = (Chunks) field.get(r);
        field.set(r, new Chunks(0) {
            public PngChunk[] get(String name) {
                return name.equals("") ? data : chunks.get(name);
            }

            public PngChunk get(String name, int index) {
                return chunks.get(name, index);
            }
        });
        return r;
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
        PngDecoder d = new PngDecoder(addIdat(new PngReader(png), png, png.length), roi);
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

    @Test(expected = EOFException.class)
    public void damagedDataIsAReadError() throws Exception {
        byte[] png = png(new BufferedImage(11, 6, BufferedImage.TYPE_BYTE_GRAY), true);
        new PngDecoder(addIdat(new PngReader(png), png, 20));
    }
}
