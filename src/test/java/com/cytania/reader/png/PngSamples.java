package com.cytania.reader.png;

import static org.junit.Assert.assertEquals;

import com.cytania.java.Rectangle;
import com.cytania.reader.ArrayImageConsumer;
import com.cytania.reader.png.chunk.PLTEchunk;
import com.cytania.reader.png.chunk.tRNSchunk;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.InflaterInputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Test data: PNGs written by javax.imageio, and decoding behind the hidden IDAT, PLTE and tRNS keys.
 */
final class PngSamples {

    /**
     * The first PNG writer ImageIO offers. MODE_DEFAULT writes interlaced, MODE_DISABLED writes it
     * plain.
     */
    static byte[] write(BufferedImage img, boolean interlace) throws IOException {
        ImageWriter w = (ImageWriter) ImageIO.getImageWritersByFormatName("png").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageOutputStream ios = ImageIO.createImageOutputStream(out);
        w.setOutput(ios);
        ImageWriteParam p = w.getDefaultWriteParam();
        p.setProgressiveMode(interlace ? ImageWriteParam.MODE_DEFAULT : ImageWriteParam.MODE_DISABLED);
        w.write(null, new IIOImage(img, null, null), p);
        ios.close();
        return out.toByteArray();
    }

    /** Fills every band with scattered values of its full range. */
    static BufferedImage fill(BufferedImage img) {
        // The range is taken from band 0 and applied to every band: 255 for TYPE_INT_RGB, 65535
        // for TYPE_USHORT_GRAY.
        int max = (1 << img.getSampleModel().getSampleSize(0)) - 1;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                for (int b = 0; b < img.getRaster().getNumBands(); b++) {
                    // The product is long so it cannot overflow. The modulo keeps each value
                    // within 0..max.
                    img.getRaster().setSample(x, y, b, ((x * 7 + y * 13 + b * 31) * 2654435761L >>> 7) % (max + 1));
                }
            }
        }
        return img;
    }

    /**
     * bits must be 1, 2, 4 or 8: below 8 the image is TYPE_BYTE_BINARY, which packs 1, 2 or 4
     * bits.
     */
    static BufferedImage palette(int bits, int w, int h) {
        int n = 1 << bits;
        byte[] r = new byte[n], g = new byte[n], b = new byte[n];
        for (int i = 0; i < n; i++) {
            // The byte casts wrap mod 256. Entry 1 is 0x2a83bb, which PngReaderTest checks.
            r[i] = (byte) (i * 37 + 5);
            g[i] = (byte) (i * 91 + 40);
            b[i] = (byte) (200 - i * 13);
        }
        IndexColorModel cm = new IndexColorModel(bits, n, r, g, b);
        // fill() reads the sample size as bits, so indices span all n entries.
        return fill(new BufferedImage(w, h, bits == 8 ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_BYTE_BINARY, cm));
    }

    /**
     * The producer of getProducer0(0), given the IDAT data and the PLTE and tRNS chunks that the hidden keys
     * of PReader and PngLineReader do not find.
     */
    static PngImageProducer producer(PngReader reader) throws IOException {
        PngImageProducer producer = (PngImageProducer) reader.getProducer0(0);
        // The decompressor is fed the data of the IDAT chunks.
        producer.pReader.inflater = new InflaterInputStream(new PngChunkDataInputStream(reader.chunks.get("IDAT")));
        PngLineReader lines = (PngLineReader) producer.pReader.scanlines;
        lines.palette = (PLTEchunk) reader.chunks.get("PLTE", 0);
        lines.transparency = (tRNSchunk) reader.chunks.get("tRNS", 0);
        return producer;
    }

    /**
     * Decodes the PNG and compares each pixel of the region with the image javax.imageio reads:
     * ARGB with samples cut to 8 bits (grey+alpha gives grey), palette images as indices.
     */
    static void assertDecodes(byte[] png, Rectangle roi) throws IOException {
        Raster ref = ImageIO.read(new java.io.ByteArrayInputStream(png)).getRaster();
        PngReader reader = new PngReader(png);
        // PNG colour type 3 is indexed: such pixels are compared as palette indices.
        boolean indexed = reader.chunks.getColorType() == 3;
        if (roi == null) {
            // Without a region, the whole image is decoded and setROI is not called.
            roi = new Rectangle(0, 0, reader.getWidth(), reader.getHeight());
        } else {
            reader.setROI(0, roi);
        }
        ArrayImageConsumer consumer = new ArrayImageConsumer(!indexed);
        producer(reader).startProduction(consumer);
        Object pixels = consumer.getArray();
        int bits = ref.getSampleModel().getSampleSize(0), bands = ref.getNumBands();
        // Rows of packed indices round up to whole bytes: 11 pixels at 4 bits = 44 bits, so 6
        // bytes.
        int stride = (roi.width * consumer.getColorModel().getPixelSize() + 7) / 8;
        for (int y = 0; y < roi.height; y++) {
            for (int x = 0; x < roi.width; x++) {
                int[] s = ref.getPixel(roi.x + x, roi.y + y, new int[bands]);
                if (indexed) {
                    assertEquals(s[0], sample((byte[]) pixels, consumer.getColorModel().getPixelSize(), y * stride, x));
                    continue;
                }
                for (int b = 0; b < bands; b++) {
                    // 16-bit samples keep their high byte. Smaller ones scale up, so a 4-bit 15
                    // becomes 255.
                    s[b] = bits == 16 ? s[b] >> 8 : s[b] * 255 / ((1 << bits) - 1);
                }
                // One or two bands are grey, and the alpha of grey+alpha is dropped. Four bands
                // take alpha from band 3.
                int argb = bands < 3 ? 0xff000000 | s[0] * 0x10101
                        : (bands == 4 ? s[3] << 24 : 0xff000000) | s[0] << 16 | s[1] << 8 | s[2];
                assertEquals("pixel " + x + "," + y, argb, ((int[]) pixels)[y * roi.width + x]);
            }
        }
    }

    /**
     * Samples are packed from the high bit down. With 4 bits, x = 3 is bit 12: byte 1, shifted by
     * 0, so the low nibble.
     */
    static int sample(byte[] packed, int bits, int rowStart, int x) {
        int bit = x * bits;
        return (packed[rowStart + bit / 8] & 0xff) >> 8 - bits - bit % 8 & (1 << bits) - 1;
    }

    /**
     * A PNG chunk: length, type, data, and a CRC over type and data only.
     */
    static byte[] chunk(String name, byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(name.getBytes("ISO-8859-1"));
        crc.update(data);
        d.writeInt(data.length);
        d.writeBytes(name);
        d.write(data);
        d.writeInt((int) crc.getValue());
        return out.toByteArray();
    }

    /** @return the PNG with the chunks put after IHDR */
    static byte[] insert(byte[] png, byte[] chunks) {
        byte[] ret = new byte[png.length + chunks.length];
        // 33 bytes: the 8-byte signature plus IHDR (length 4, type 4, data 13, CRC 4). IHDR always
        // comes first.
        System.arraycopy(png, 0, ret, 0, 33);
        System.arraycopy(chunks, 0, ret, 33, chunks.length);
        System.arraycopy(png, 33, ret, 33 + chunks.length, png.length - 33);
        return ret;
    }
}
