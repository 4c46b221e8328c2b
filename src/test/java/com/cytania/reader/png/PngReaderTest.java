package com.cytania.reader.png;

import static com.cytania.reader.png.PngSamples.assertDecodes;
import static com.cytania.reader.png.PngSamples.chunk;
import static com.cytania.reader.png.PngSamples.fill;
import static com.cytania.reader.png.PngSamples.insert;
import static com.cytania.reader.png.PngSamples.palette;
import static com.cytania.reader.png.PngSamples.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cytania.java.Rectangle;
import com.cytania.reader.ArrayImageConsumer;
import com.cytania.reader.ColorInfo;
import com.cytania.reader.png.chunk.iCCPchunk;
import com.cytania.reader.png.chunk.iTXtchunk;
import com.cytania.reader.png.chunk.pHYschunk;
import com.cytania.reader.png.chunk.sBITchunk;
import com.cytania.reader.png.chunk.sPLTchunk;
import com.cytania.reader.png.chunk.sRGBchunk;
import com.cytania.uio.UIOStreamBuilder;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;

public class PngReaderTest {

    @Test
    public void opensFromBytesFileAndInput() throws Exception {
        byte[] png = write(palette(4, 9, 5), false);
        assertTrue(PngReader.canRead(png));
        assertFalse(PngReader.canRead(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, 0, 0, 0, 0, 0}));
        assertFalse(PngReader.canRead(new byte[]{(byte) 137, 80, 78, 71}));
        File file = File.createTempFile("png", ".png");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(png);
        out.close();
        PngReader[] readers = {new PngReader(png), new PngReader(file, true),
                new PngReader(new UIOStreamBuilder(png).create())};
        for (int i = 0; i < readers.length; i++) {
            PngReader r = readers[i];
            assertEquals(9, r.getWidth(0));
            assertEquals(5, r.getHeight(0));
            assertEquals(3, r.chunks.getColorType());
            assertEquals(4, r.getBPS());
            assertEquals(1, r.getChannelCount(0));
            ColorInfo info = r.getColorInfo(0);
            assertArrayEquals(new int[]{4}, info.getBitsPerSample());
            assertEquals(0xff000000 | 0x2a83bb, info.getColorTable().getRGB(1));
            // the line readers and DecoderFactory load with their hidden messages
            assertNotNull(r.getProducer(0));
        }
        PngReader rgba = new PngReader(write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB), false));
        assertEquals(4, rgba.getChannelCount(0));
        assertEquals(32, rgba.getPixelSize(0));
        assertEquals(11, rgba.getColorInfo(0).getColorSpace());
    }

    @Test
    public void regionOfInterestCropsRows() throws Exception {
        Rectangle roi = new Rectangle(5, 3, 11, 9);
        assertDecodes(write(fill(new BufferedImage(23, 17, BufferedImage.TYPE_INT_RGB)), false), roi);
        assertDecodes(write(fill(new BufferedImage(23, 17, BufferedImage.TYPE_USHORT_GRAY)), false), roi);
        assertDecodes(write(palette(4, 23, 17), false), roi);
        assertDecodes(write(palette(4, 23, 17), true), roi);
    }

    @Test
    public void tRNSMakesOneRgbColourTransparent() throws Exception {
        BufferedImage img = new BufferedImage(3, 1, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, 0x102030);
        img.setRGB(1, 0, 0x102031);
        PngReader reader = new PngReader(insert(write(img, false), chunk("tRNS", new byte[]{0, 0x10, 0, 0x20, 0, 0x30})));
        ArrayImageConsumer consumer = new ArrayImageConsumer(true);
        PngSamples.producer(reader).startProduction(consumer);
        assertArrayEquals(new int[]{0x102030, 0xff102031, 0xff000000}, (int[]) consumer.getArray());
    }

    /** A consumer of the plain ImageConsumer contract: one pixel per byte, read through the model given */
    static class PlainConsumer implements ImageConsumer {
        int[] raw = new int[23 * 17], rgb = new int[23 * 17];

        public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {
            for (int i = 0; i < w; i++) {
                raw[y * 23 + x + i] = pixels[off + i] & 0xff;
                rgb[y * 23 + x + i] = model.getRGB(pixels[off + i] & 0xff);
            }
        }

        public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
        }

        public void setDimensions(int width, int height) {
        }

        public void setProperties(Hashtable props) {
        }

        public void setColorModel(ColorModel model) {
        }

        public void setHints(int hints) {
        }

        public void imageComplete(int status) {
        }
    }

    @Test
    public void packedRowsReachAPlainConsumer() throws Exception {
        for (int k = 0; k < 6; k++) {
            int bits = 1 << k % 3;
            BufferedImage img = k < 3 ? PngDecodeTest.grey(bits, false) : palette(bits, 23, 17);
            PlainConsumer c = new PlainConsumer();
            PngSamples.producer(new PngReader(write(img, false))).startProduction(c);
            for (int i = 0; i < 23 * 17; i++) {
                int s = img.getRaster().getSample(i % 23, i / 23, 0);
                // grey as the sample says; a palette keeps its index (its colours are behind the hidden PLTE key)
                assertEquals(bits + "-bit pixel " + i, k < 3 ? 0xff000000 | s * 255 / ((1 << bits) - 1) * 0x10101 : s,
                        k < 3 ? c.rgb[i] : c.raw[i]);
            }
        }
    }

    @Test
    public void ancillaryChunksAreKeptAndParse() throws Exception {
        byte[] profile = new byte[300];
        for (int i = 0; i < profile.length; i++) {
            profile[i] = (byte) i;
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        DeflaterOutputStream dz = new DeflaterOutputStream(z);
        dz.write(profile);
        dz.close();
        ByteArrayOutputStream chunks = new ByteArrayOutputStream();
        chunks.write(chunk("pHYs", new byte[]{0, 0, 0x0b, 0x13, 0, 0, 0x0e, (byte) 0xc4, 1}));
        chunks.write(chunk("iCCP", concat("Photo\0\0".getBytes("ISO-8859-1"), z.toByteArray())));
        chunks.write(chunk("sRGB", new byte[]{2}));
        chunks.write(chunk("sBIT", new byte[]{5, 6, 5}));
        chunks.write(chunk("sPLT", concat("pal\0\10".getBytes("ISO-8859-1"),
                new byte[]{(byte) 200, 10, 20, (byte) 255, 1, (byte) 0x87, 1, 2, 3, 4, 0, 9})));
        chunks.write(chunk("hIST", new byte[]{0, 1, 0, 2}));
        chunks.write(chunk("iTXt", "Title\0\0\0de\0Titel\0Gr\u00fc\u00dfe".getBytes("UTF-8")));
        PngReader reader = new PngReader(insert(write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), false),
                chunks.toByteArray()));

        // the chunk classes' names are hidden, so the reader keeps their data under the type read
        pHYschunk phys = new pHYschunk(reader.chunks.get("pHYs", 0).getData());
        assertEquals(2835, phys.pixelPerUnitX);
        assertEquals(3780, phys.pixelPerUnitY);
        assertEquals(1, phys.unit);
        iCCPchunk iccp = new iCCPchunk(reader.chunks.get("iCCP", 0).getData());
        assertEquals("Photo", iccp.getProfileName());
        assertArrayEquals(profile, iccp.getProfile());
        byte[] srgb = reader.chunks.get("sRGB", 0).getData();
        assertEquals(2, new sRGBchunk(new UIOStreamBuilder(srgb).create(), 0).renderingIntent);
        assertArrayEquals(new byte[]{5, 6, 5}, new sBITchunk(reader.chunks.get("sBIT", 0).getData()).getSignificantBits());
        sPLTchunk splt = new sPLTchunk(reader.chunks.get("sPLT", 0).getData());
        assertEquals("pal", splt.paletteName);
        assertEquals(8, splt.sampleDepth);
        assertEquals(200, splt.getRed(0));
        assertEquals(255, splt.getAlpha(0));
        assertEquals(391, splt.getFrequency(0));
        assertEquals(3, splt.getBlue(1));
        sPLTchunk splt16 = new sPLTchunk(new byte[]{'p', 0, 16, (byte) 0xff, (byte) 0xfe, 0, 0, 0, 0, 0, 0, 0, 0});
        assertEquals(65534, splt16.getRed(0));
        assertArrayEquals(new byte[]{0, 1, 0, 2}, reader.chunks.get("hIST", 0).getData());
        iTXtchunk itxt = new iTXtchunk(reader.chunks.get("iTXt", 0).getData());
        itxt.initChunk();
        assertEquals("Title", itxt.getKeyword());
        assertEquals("de", itxt.getLanguageTag());
        assertEquals("Titel", itxt.getTranslatedKeyword());
        assertEquals("Gr\u00fc\u00dfe", itxt.getText());
    }

    /** run by iTXtIsUtf8WhateverTheDefaultCharset: exits 0 if the chunk's UTF-8 text decodes right */
    public static void main(String[] args) throws Exception {
        iTXtchunk itxt = new iTXtchunk("k\0\0\0\0Gr\u00fc\0Gr\u00fc\u00dfe".getBytes("UTF-8"));
        itxt.initChunk();
        System.exit(itxt.getTranslatedKeyword().equals("Gr\u00fc") && itxt.getText().equals("Gr\u00fc\u00dfe") ? 0 : 1);
    }

    @Test
    public void iTXtIsUtf8WhateverTheDefaultCharset() throws Exception {
        Process java = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=ISO-8859-1", "-cp",
                System.getProperty("java.class.path"), PngReaderTest.class.getName()).inheritIO().start();
        assertEquals(0, java.waitFor());
    }

    @Test
    public void aProfileChunkMadeToWriteKeepsItsProfile() throws Exception {
        byte[] profile = {1, 2, (byte) 200, 4, 5};
        assertArrayEquals(profile, new iCCPchunk("Photo", profile).getProfile());
    }

    @Test
    public void truncatedChunkFailsToOpen() throws Exception {
        byte[] png = write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), false);
        png[35] = 0x7f; // the length of the chunk after IHDR runs past the end
        try {
            new PngReader(png);
            fail();
        } catch (IOException expected) {
        }
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] ret = new byte[a.length + b.length];
        System.arraycopy(a, 0, ret, 0, a.length);
        System.arraycopy(b, 0, ret, a.length, b.length);
        return ret;
    }
}
