package com.cytania.reader.bmp;

import com.cytania.reader.ArrayImageConsumer;
import com.cytania.reader.ImageProducerAdapter;
import org.junit.Test;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.bmp.BMPImageWriteParam;
import javax.imageio.stream.ImageOutputStream;
import java.awt.image.BufferedImage;
import java.awt.image.ImageConsumer;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.*;

/**
 * BMPs written by javax.imageio, decoded by BmpReader; every pixel is compared with the written image.
 * At most 12 productions: the 13th of a JVM meets the licence check; the tests that use behindCheck count none.
 */
public class BmpReaderTest {

    /**
     * Encodes with the first javax BMP writer; a null compression keeps the writer's default, and
     * topDown asks for rows stored top first.
     */
    static byte[] write(BufferedImage im, String compression, boolean topDown) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("bmp").next();
        BMPImageWriteParam param = (BMPImageWriteParam) writer.getDefaultWriteParam();
        if (compression != null) {
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionType(compression);
        }
        param.setTopDown(topDown);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageOutputStream out = ImageIO.createImageOutputStream(bytes);
        writer.setOutput(out);
        writer.write(null, new IIOImage(im, null, null), param);
        // Closing the stream flushes it into bytes; without it the array could miss the end of the
        // file.
        out.close();
        return bytes.toByteArray();
    }

    /**
     * Seeded by the image type, so each type gets the same pixels on every run. setRGB reduces
     * each value to what the type can hold, so expected values are read back with getRGB rather
     * than taken from rnd.
     */
    static BufferedImage random(BufferedImage im) {
        Random rnd = new Random(im.getType());
        for (int y = 0; y < im.getHeight(); y++)
            for (int x = 0; x < im.getWidth(); x++)
                im.setRGB(x, y, rnd.nextInt());
        return im;
    }

    /**
     * Sixteen entries for the 4-bit tests; the byte casts wrap, e.g. i = 15 gives red 555 & 0xFF =
     * 43 and green 1370 & 0xFF = 90.
     */
    static IndexColorModel palette16() {
        byte[] r = new byte[16], g = new byte[16], b = new byte[16];
        for (int i = 0; i < 16; i++) {
            r[i] = (byte) (i * 37);
            g[i] = (byte) (i * 91 + 5);
            b[i] = (byte) (255 - i * 13);
        }
        return new IndexColorModel(4, 16, r, g, b);
    }

    static BmpReader decodeAndCompare(BufferedImage im, byte[] bmp) throws IOException {
        BmpReader reader = new BmpReader(bmp);
        assertEquals(im.getWidth(), reader.getWidth(0));
        assertEquals(im.getHeight(), reader.getHeight(0));
        int[] pixels = (int[]) reader.getAsArray(0, true);
        for (int y = 0; y < im.getHeight(); y++)
            for (int x = 0; x < im.getWidth(); x++) {
                int expected = im.getRGB(x, y);
                // getRGB of a TYPE_BYTE_GRAY image converts the sample through its colour space,
                // so the raw sample copied into all three channels is expected instead; sample
                // 0x80 gives 0xFF808080.
                if (im.getType() == BufferedImage.TYPE_BYTE_GRAY)
                    expected = 0xFF000000 | im.getRaster().getSample(x, y, 0) * 0x10101;
                assertEquals("pixel " + x + "," + y, Integer.toHexString(expected), Integer.toHexString(pixels[y * im.getWidth() + x]));
            }
        return reader;
    }

    /**
     * 13 pixels wide, so rows need padding: at 24 bits a row is 39 bytes, stored as 40.
     */
    static BmpReader check(int type, String compression, boolean topDown) throws IOException {
        BufferedImage im = random(new BufferedImage(13, 5, type));
        return decodeAndCompare(im, write(im, compression, topDown));
    }

    @Test
    public void rgb24WithResolution() throws IOException {
        BufferedImage im = random(new BufferedImage(13, 5, BufferedImage.TYPE_INT_RGB));
        byte[] bmp = write(im, null, false);
        // 3780 pixels per metre, little-endian, at offset 38 (x) and 42 (y)
        bmp[38] = bmp[42] = (byte) 0xC4;
        bmp[39] = bmp[43] = 0x0E;
        assertTrue(BmpReader.canRead(bmp));
        BmpReader reader = decodeAndCompare(im, bmp);
        assertEquals(24, reader.getPixelSize(0));
        // Resolution is a fraction per centimetre: 3780 / 100 = 37.8 pixels per cm.
        assertEquals(3780, reader.getXResolution(0).numerator);
        assertEquals(100, reader.getYResolution(0).denominator);
    }

    @Test
    public void indexed8() throws IOException {
        BmpReader reader = check(BufferedImage.TYPE_BYTE_INDEXED, null, false);
        assertEquals(0x20000, reader.getOriginalChannels(0));
    }

    @Test
    public void indexed1And4() throws IOException {
        check(BufferedImage.TYPE_BYTE_BINARY, null, false);
        BufferedImage im = random(new BufferedImage(13, 5, BufferedImage.TYPE_BYTE_BINARY, palette16()));
        decodeAndCompare(im, write(im, null, false));
    }

    @Test
    public void greyPaletteIsGrey() throws IOException {
        // The writer stores a grey image with a palette of greys; the reader reports it with a
        // different channel value than indexed8.
        BmpReader reader = check(BufferedImage.TYPE_BYTE_GRAY, null, false);
        assertEquals(0x40000, reader.getOriginalChannels(0));
        assertEquals(12, reader.getColorInfo(0).getColorSpace());
    }

    @Test
    public void rle8() throws IOException {
        BufferedImage im = new BufferedImage(13, 5, BufferedImage.TYPE_BYTE_INDEXED);
        for (int y = 0; y < 5; y++)
            for (int x = 0; x < 13; x++)
                im.getRaster().setSample(x, y, 0, x < 6 ? y * 40 : x * 17 + y);
        byte[] bmp = write(im, "BI_RLE8", false);
        // In the BMP header, compression 1 is BI_RLE8 and 2 is BI_RLE4.
        assertEquals(1, new BmpReader(bmp).getCompression());
        decodeAndCompare(im, bmp);
    }

    @Test
    public void rle4() throws IOException {
        // runs of one colour and absolute runs of 8 (javax pads some other absolute run lengths wrongly)
        BufferedImage im = new BufferedImage(8, 4, BufferedImage.TYPE_BYTE_BINARY, palette16());
        for (int y = 0; y < 4; y++)
            for (int x = 0; x < 8; x++)
                im.getRaster().setSample(x, y, 0, y % 2 == 0 ? (x * 3 + y) % 16 : y + 4);
        byte[] bmp = write(im, "BI_RLE4", false);
        assertEquals(2, new BmpReader(bmp).getCompression());
        decodeAndCompare(im, bmp);
    }

    @Test
    public void rgb555() throws IOException {
        BmpReader reader = check(BufferedImage.TYPE_USHORT_555_RGB, null, false);
        // 16 bits without masks means 5-5-5.
        assertEquals("[5, 5, 5]", Arrays.toString(reader.getBitsPerSample(0)));
    }

    @Test
    public void bitfields565() throws IOException {
        BmpReader reader = check(BufferedImage.TYPE_USHORT_565_RGB, null, false);
        assertEquals("[5, 6, 5]", Arrays.toString(reader.getBitsPerSample(0)));
    }

    @Test
    public void bitfields32() throws IOException {
        check(BufferedImage.TYPE_INT_RGB, "BI_BITFIELDS", false);
    }

    @Test
    public void topDown() throws IOException {
        // A top-down BMP has a negative height, so the reader must not flip the rows.
        check(BufferedImage.TYPE_3BYTE_BGR, null, true);
    }

    @Test
    public void os2HeaderPalette() throws IOException {
        // 12-byte header, 3-byte palette entries (red, green), one row: pixels 0, 1
        byte[] bmp = {'B', 'M', 36, 0, 0, 0, 0, 0, 0, 0, 32, 0, 0, 0, 12, 0, 0, 0, 2, 0, 1, 0, 1, 0, 1, 0,
                0, 0, (byte) 255, 0, (byte) 255, 0, 0x40, 0, 0, 0};
        int[] pixels = (int[]) new BmpReader(bmp).getAsArray(0, true);
        assertArrayEquals(new int[]{0xFFFF0000, 0xFF00FF00}, pixels);
    }

    /** startProduction's set-up, then loadImage behind the licence counter */
    static int[] behindCheck(ImageProducerAdapter p) throws IOException {
        ArrayImageConsumer c = new ArrayImageConsumer(true);
        p.addConsumer(c);
        // The consumer and the dimensions must be in place before loadImage, which delivers the
        // pixels; imageComplete comes last.
        p.setDimensions(p.getWidth(), p.getHeight());
        ((BmpImageProducer) p).loadImage();
        p.imageComplete(ImageConsumer.STATICIMAGEDONE);
        return (int[]) c.getArray();
    }

    @Test
    public void indexed8RedChannel() throws IOException {
        BufferedImage im = random(new BufferedImage(13, 5, BufferedImage.TYPE_BYTE_INDEXED));
        // Selector 0 gives the red channel as grey: red 0x3A becomes 0xFF3A3A3A.
        int[] pixels = behindCheck(new BmpReader(write(im, null, false)).getProducer0(0, 0));
        for (int i = 0; i < pixels.length; i++)
            assertEquals("pixel " + i, 0xFF000000 | (im.getRGB(i % 13, i / 13) >> 16 & 0xFF) * 0x10101, pixels[i]);
    }

    @Test
    public void indexed8ScaledRowByRow() throws IOException {
        BufferedImage im = random(new BufferedImage(14, 6, BufferedImage.TYPE_BYTE_INDEXED));
        ImageProducerAdapter p = new BmpReader(write(im, null, false)).getProducer0(0);
        p.setOptimizeScalingFor(ImageProducerAdapter.OPTIMIZE_SCALING_MEMORY);
        p.setScale(0.5f);
        int[] pixels = behindCheck(p);
        // Half of 14 x 6 is 7 x 3. Pixels are taken, not averaged, at even x and y, so i = 8 comes
        // from (2, 2).
        assertEquals(7 * 3, pixels.length);
        for (int i = 0; i < pixels.length; i++)
            assertEquals("pixel " + i, im.getRGB(i % 7 * 2, i / 7 * 2), pixels[i]);
    }

    @Test
    public void rleDeltaDown() throws IOException {
        // 4x4, palette black, red, green: row 0 (bottom) 1 1, delta 1 right 2 down, 2 at x 3 of row 2, row 3 all 1
        byte[][] data = {{2, 1, 0, 2, 1, 2, 1, 2, 0, 0, 4, 1, 0, 1}, {2, 0x11, 0, 2, 1, 2, 1, 0x20, 0, 0, 4, 0x11, 0, 1}};
        // k = 0 is 8 bits with compression 1, and k = 1 is 4 bits with compression 2.
        for (int k = 0; k < 2; k++) {
            // The 14-byte file header, the 40-byte info header and a 4-entry palette (16 bytes)
            // make the data offset 70; with 14 data bytes the file is 84.
            ByteBuffer b = ByteBuffer.allocate(70 + 14).order(ByteOrder.LITTLE_ENDIAN);
            b.put((byte) 'B').put((byte) 'M').putInt(84).putInt(0).putInt(70);
            b.putInt(40).putInt(4).putInt(4).putShort((short) 1).putShort((short) (8 - 4 * k)).putInt(1 + k).putInt(14);
            b.putInt(0).putInt(0).putInt(4).putInt(0).putInt(0).putInt(0xFF0000).putInt(0xFF00).putInt(0xFF).put(data[k]);
            int r = 0xFFFF0000, g = 0xFF00FF00, o = 0xFF000000;
            // Output is top row first, so the bottom row 0 comes last; pixels passed over by the
            // delta come out black.
            assertArrayEquals(new int[]{r, r, r, r, o, o, o, g, o, o, o, o, r, r, o, o},
                    behindCheck(new BmpReader(b.array()).getProducer0(0)));
        }
    }

    @Test
    public void truncatedOrNotBmp() throws IOException {
        byte[] bmp = write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), null, false);
        try {
            // 30 bytes cut the 40-byte info header short; the constructor must throw rather than
            // read past the end.
            new BmpReader(Arrays.copyOf(bmp, 30));
            fail("header cut short");
        } catch (IOException expected) {
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        assertFalse(BmpReader.canRead(png.toByteArray()));
        // One byte is too short to hold the signature.
        assertFalse(BmpReader.canRead(new byte[]{'B'}));
    }
}
