package com.cytania.reader.jng;

import static com.cytania.reader.png.PngTestAccess.chunk;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cytania.reader.ArrayImageConsumer;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.jpeg.JpegTestAccess;
import com.cytania.reader.png.PngReader;
import com.cytania.reader.png.PngTestAccess;
import com.cytania.reader.png.chunk.PngChunk;
import com.cytania.uio.UIOStreamBuilder;
import com.cytania.util.Vector;

import java.awt.image.BufferedImage;
import java.awt.image.ImageConsumer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * The JNG chunk names are hidden literals: the chunk factory makes none of the JNG chunk classes, so the reader
 * finds no JHDR, JDAT or JDAA itself. open() hands over what it would find, as the PNG tests do for IDAT.
 * Decoding starts behind the JPEG licence check (JpegTestAccess) and, for IDAT alpha, behind the hidden IDAT key
 * (PngTestAccess).
 */
public class JNGReaderTest {
    static final int W = 21, H = 13;
    /**
     * JNG signature: 139, "JNG", CR, LF, 26, LF.
     */
    static final byte[] SIGNATURE = {(byte) 139, 'J', 'N', 'G', 13, 10, 26, 10};

    static byte[] jpeg(int type, int shift) throws IOException {
        BufferedImage img = new BufferedImage(W, H, type);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                img.setRGB(x, y, (x * 8 + shift) << 16 | y * 12 << 8 | 220 - x * 2 - y * 3);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpeg", out);
        return out.toByteArray();
    }

    /** signature, JHDR and the chunks; 8-bit colour, 8-bit alpha */
    static byte[] jng(int colorType, int alphaCompression, byte[] chunks) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(SIGNATURE);
        // JHDR: width and height (4 bytes each; W and H fit the low byte), colour type, sample
        // depth 8, compression 8, interlace 0. Then alpha depth, alpha compression, filter and
        // interlace. Alpha depth is 8 only for colour types 12 and 14, which carry alpha.
        out.write(chunk("JHDR", new byte[]{0, 0, 0, W, 0, 0, 0, H, (byte) colorType, 8, 8, 0,
                (byte) (colorType > 10 ? 8 : 0), (byte) alphaCompression, 0, 0}));
        out.write(chunks);
        out.write(chunk("IEND", new byte[0]));
        return out.toByteArray();
    }

    /** hands over the chunks that the hidden names do not find */
    static JNGReader open(JNGReader r) {
        // The header comes from the data of the first JHDR chunk.
        r.header = new JHDRchunk(r.chunks.get("JHDR", 0).getData());
        add(r.jpegChunks, r.chunks.get("JDAT"));
        add(r.alphaChunks, r.chunks.get("JDAA"));
        return r;
    }

    static void add(Vector v, PngChunk[] chunks) {
        for (int i = 0; i < chunks.length; i++) {
            v.add(chunks[i]);
        }
    }

    /** the pixels, ARGB, of the reader's producer, with the JPEG decoded behind the licence check */
    static int[] decode(JNGReader r, byte[] alpha) throws IOException {
        ArrayImageConsumer c = new ArrayImageConsumer(true);
        ImageConsumer target = c;
        if (alpha != null) {
            // With alpha, the JPEG pixels pass through the JNG producer. It merges the alpha array
            // and forwards the result to c.
            JngImageProducer p = (JngImageProducer) r.getProducer0(0);
            p.alpha = alpha;
            p.addConsumer(c);
            target = p;
        }
        // With alpha, the JPEG reader's own producer feeds the JNG producer; without it, the JNG
        // reader's producer goes straight to c.
        JpegTestAccess.decode(alpha != null ? r.getJpegReader().getProducer0(0) : r.getProducer0(0), r.getJpegReader(), target);
        // Completion goes to the target, so with alpha it also passes through the JNG producer.
        target.imageComplete(ImageConsumer.STATICIMAGEDONE);
        return (int[]) c.getArray();
    }

    /** asserts the colour within 12 of ImageIO's decoding of the JPEG */
    static void assertColours(byte[] jpeg, int[] px) throws IOException {
        BufferedImage ref = ImageIO.read(new ByteArrayInputStream(jpeg));
        for (int i = 0; i < W * H; i++) {
            // For a grey reference, the sample times 0x10101 repeats it in red, green and blue.
            int a = px[i], b = ref.getType() == BufferedImage.TYPE_BYTE_GRAY
                    ? ref.getRaster().getSample(i % W, i / W, 0) * 0x10101 : ref.getRGB(i % W, i / W);
            // Only blue, green and red are checked, each within 12 to allow for decoder
            // differences. Alpha is left out.
            for (int s = 0; s < 24; s += 8) {
                assertTrue("pixel " + i, Math.abs((a >> s & 0xff) - (b >> s & 0xff)) <= 12);
            }
        }
    }

    @Test
    public void opensAndDecodesWithoutAlpha() throws Exception {
        byte[] jpg = jpeg(BufferedImage.TYPE_INT_RGB, 0);
        ByteArrayOutputStream jdat = new ByteArrayOutputStream();
        // The JPEG is split over two JDAT chunks at byte 200, so the reader must join them.
        jdat.write(chunk("JDAT", Arrays.copyOf(jpg, 200)));
        jdat.write(chunk("JDAT", Arrays.copyOfRange(jpg, 200, jpg.length)));
        byte[] jng = jng(10, 0, jdat.toByteArray());
        assertTrue(JNGReader.canRead(jng));
        // The MNG signature is refused.
        assertFalse(JNGReader.canRead(new byte[]{(byte) 138, 'M', 'N', 'G', 13, 10, 26, 10}));
        File file = File.createTempFile("jng", ".jng");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(jng);
        out.close();
        // The same file read from a byte array, a File and a UIO stream must open alike.
        JNGReader[] readers = {new JNGReader(jng), new JNGReader(file, true), new JNGReader(new UIOStreamBuilder(jng).create())};
        for (int i = 0; i < readers.length; i++) {
            JNGReader r = open(readers[i]);
            assertEquals(W, r.getWidth(0));
            assertEquals(H, r.getHeight(0));
            assertEquals(3, r.getChannelCount(0));
            assertEquals(24, r.getPixelSize(0));
            assertEquals(10, r.getColorInfo(0).getColorSpace());
        }
        assertColours(jpg, decode(readers[0], null));
    }

    @Test
    public void alphaFromIdatChunksBetweenJdat() throws Exception {
        byte[] jpg = jpeg(BufferedImage.TYPE_INT_RGB, 9);
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(rows);
        byte[] alpha = new byte[W * H];
        for (int y = 0; y < H; y++) {
            // Each PNG scanline starts with filter type 0 (None).
            z.write(0);
            for (int x = 0; x < W; x++) {
                // Values up to 20 * 12 + 12 * 7 = 324 wrap in the byte cast.
                alpha[y * W + x] = (byte) (x * 12 + y * 7);
                z.write(alpha[y * W + x]);
            }
        }
        z.close();
        byte[] idat = rows.toByteArray();
        ByteArrayOutputStream chunks = new ByteArrayOutputStream();
        // The zlib stream is split over two IDAT chunks with a JDAT between them, and the alpha
        // must be read from both parts.
        chunks.write(chunk("IDAT", Arrays.copyOf(idat, 20)));
        chunks.write(chunk("JDAT", jpg));
        chunks.write(chunk("IDAT", Arrays.copyOfRange(idat, 20, idat.length)));
        JNGReader r = open(new JNGReader(jng(14, 0, chunks.toByteArray())));
        assertEquals(4, r.getChannelCount(0));
        assertEquals(11, r.getColorInfo(0).getColorSpace());
        assertArrayEquals(new int[]{8, 8, 8, 8}, r.getBitsPerSample(0));
        byte[] read = JNGReader.readAlpha(PngTestAccess.producer((PngReader) r.getAlphaReader()));
        assertArrayEquals(alpha, read);
        int[] px = decode(r, read);
        for (int i = 0; i < px.length; i++) {
            // The alpha ends up in the top byte of each ARGB pixel.
            assertEquals(alpha[i] & 0xff, px[i] >>> 24);
        }
        assertColours(jpg, px);
    }

    @Test
    public void alphaFromJdaaOnGrey() throws Exception {
        byte[] grey = jpeg(BufferedImage.TYPE_BYTE_GRAY, 0), mask = jpeg(BufferedImage.TYPE_BYTE_GRAY, 60);
        ByteArrayOutputStream chunks = new ByteArrayOutputStream();
        chunks.write(chunk("JDAT", grey));
        chunks.write(chunk("JDAA", mask));
        // Colour type 12 is grey with alpha. Alpha compression 8 takes the alpha from the JPEG in
        // JDAA.
        JNGReader r = open(new JNGReader(jng(12, 8, chunks.toByteArray())));
        assertEquals(2, r.getChannelCount(0));
        assertEquals(13, r.getColorInfo(0).getColorSpace());
        JpegReader alphaReader = (JpegReader) r.getAlphaReader();
        ArrayImageConsumer a = new ArrayImageConsumer(2);
        JpegTestAccess.decode(alphaReader.getProducer0(0), alphaReader, a);
        a.imageComplete(ImageConsumer.STATICIMAGEDONE);
        int[] px = decode(r, (byte[]) a.getArray());
        assertColours(grey, px);
        for (int i = 0; i < px.length; i++) {
            // Alpha is copied into red, green and blue so it can be compared with the mask's grey
            // decoding.
            px[i] = (px[i] >>> 24) * 0x10101;
        }
        assertColours(mask, px);
    }

    @Test
    public void truncatedChunkFailsToOpen() throws Exception {
        byte[] jng = jng(10, 0, chunk("JDAT", jpeg(BufferedImage.TYPE_INT_RGB, 0)));
        try {
            // Cutting the file at 100 bytes ends inside the JDAT chunk, and the constructor throws
            // IOException.
            new JNGReader(Arrays.copyOf(jng, 100));
            fail();
        } catch (IOException expected) {
        }
    }
}
