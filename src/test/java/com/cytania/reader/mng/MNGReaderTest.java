package com.cytania.reader.mng;

import static com.cytania.reader.png.PngTestAccess.chunk;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cytania.reader.ArrayImageConsumer;
import com.cytania.reader.mng.chunk.BASIchunk;
import com.cytania.reader.mng.chunk.DBYKchunk;
import com.cytania.reader.mng.chunk.DEFIchunk;
import com.cytania.reader.mng.chunk.FRAMchunk;
import com.cytania.reader.mng.chunk.MHDRchunk;
import com.cytania.reader.mng.chunk.PASTchunk;
import com.cytania.reader.mng.chunk.PPLTchunk;
import com.cytania.reader.mng.chunk.SAVEchunk;
import com.cytania.reader.mng.chunk.SHOWchunk;
import com.cytania.reader.png.PngReader;
import com.cytania.reader.png.PngTestAccess;
import com.cytania.reader.png.chunk.AbstractChunk;
import com.cytania.uio.UIOStreamBuilder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * The MNG signature is a hidden (empty) literal, so the reader would take the 8 signature bytes for a chunk: the tests
 * start behind it, with the input starting at MHDR. The chunk names are hidden too: the factory makes none of the
 * MNG chunk classes, the control chunks are kept as read and are parsed here by their classes. PNG pages are decoded
 * behind the hidden IDAT key (PngTestAccess).
 */
public class MNGReaderTest {
    static final byte[] MHDR = {0, 0, 0, 9, 0, 0, 0, 6, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 3};

    static BufferedImage image(int w, int h, int type) {
        BufferedImage img = new BufferedImage(w, h, type);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, (x * 40 + y) << 24 | x * 29 << 16 | y * 41 << 8 | x * y);
            }
        }
        return img;
    }

    /** the PNG chunks of the image, without signature */
    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Arrays.copyOfRange(out.toByteArray(), 8, out.size());
    }

    /** the MNG (signature, MHDR, the parts, MEND), read from MHDR on */
    static MNGReader open(byte[] parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 138, 'M', 'N', 'G', 13, 10, 26, 10});
        out.write(chunk("MHDR", MHDR));
        out.write(parts);
        out.write(chunk("MEND", new byte[0]));
        return new MNGReader(new UIOStreamBuilder(out.toByteArray()).setStart(8).create());
    }

    static byte[] data(MNGReader m, String name) {
        return m.chunks.get(name, 0).getData();
    }

    static AbstractChunk init(AbstractChunk chunk) {
        chunk.initChunk();
        return chunk;
    }

    @Test
    public void twoPngFramesArePages() throws Exception {
        BufferedImage[] images = {image(9, 6, BufferedImage.TYPE_INT_RGB), image(5, 7, BufferedImage.TYPE_INT_ARGB)};
        ByteArrayOutputStream parts = new ByteArrayOutputStream();
        parts.write(chunk("FRAM", new byte[]{1}));
        parts.write(png(images[0]));
        parts.write(chunk("FRAM", new byte[]{1}));
        parts.write(png(images[1]));
        MNGReader m = open(parts.toByteArray());
        assertEquals(2, m.getImageCount());
        assertEquals(2, m.chunks.get("FRAM").length);
        for (int i = 0; i < 2; i++) {
            BufferedImage img = images[i];
            assertTrue(m.getReader(i) instanceof PngStreamReader);
            assertEquals(img.getWidth(), m.getWidth(i));
            assertEquals(img.getHeight(), m.getHeight(i));
            assertEquals(3 + i, m.getChannelCount(i));
            assertEquals(10 + i, m.getColorInfo(i).getColorSpace());
            ArrayImageConsumer c = new ArrayImageConsumer(true);
            PngTestAccess.producer((PngReader) m.getReader(i)).startProduction(c);
            int[] px = (int[]) c.getArray();
            for (int p = 0; p < px.length; p++) {
                assertEquals(img.getRGB(p % img.getWidth(), p / img.getWidth()), px[p]);
            }
        }
    }

    @Test
    public void controlChunksParseWithTheirClasses() throws Exception {
        ByteArrayOutputStream parts = new ByteArrayOutputStream();
        // delay unchanged, timeout 500, clipping 1..4, sync id 9
        parts.write(chunk("FRAM", new byte[]{3, 'a', 0, 0, 1, 1, 1, 0, 0, 1, (byte) 0xf4,
                0, 0, 0, 0, 1, 0, 0, 0, 2, 0, 0, 0, 3, 0, 0, 0, 4, 0, 0, 0, 9}));
        parts.write(chunk("PPLT", new byte[]{0, 0, 1, 1, 2, 3, 4, 5, 6, 5, 5, 7, 8, 9}));
        parts.write(chunk("SHOW", new byte[]{(byte) 0x80, 1, (byte) 0xff, (byte) 0xfe, 2}));
        parts.write(chunk("PAST", new byte[]{0, 3, 0, 0, 0, 0, 1, 0, 0, 0, 2,
                0, 1, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 9, 0, 0, 0, 0, 0, 0, 0, 9}));
        // one chunk name and polarity, then the keywords separated by nulls
        parts.write(chunk("DBYK", new byte[]{'t', 'E', 'X', 't', 1, 'k', '1', 0, 'z', 'T', 'X', 't', 0, 'k', '2'}));
        parts.write(chunk("SAVE", new byte[]{4, 0, 0, 0, 0, 100, 0, 0, 0, 7, 0, 0, 0, 1, 0, 0, 0, 2, 's', 0, 2, 'x'}));
        parts.write(chunk("BASI", new byte[]{0, 0, 0, 3, 0, 0, 0, 2, 16, 2, 0, 0, 0}));
        MNGReader m = open(parts.toByteArray());
        assertEquals(0, m.getImageCount());

        MHDRchunk mhdr = (MHDRchunk) init(new MHDRchunk(data(m, "MHDR")));
        assertEquals(9, mhdr.getFrameWidth());
        assertEquals(100, mhdr.getTicksPerSecond());
        assertEquals(1, mhdr.getComplexity());
        FRAMchunk fram = (FRAMchunk) init(new FRAMchunk(data(m, "FRAM")));
        assertEquals("a", fram.getSubfameName());
        assertEquals(1, fram.getInterframeDelay());
        assertEquals(500, fram.getTimeout());
        assertEquals(4, fram.getBottom());
        assertEquals(9, fram.getSyncId(0));
        // no separator after the name when the other fields are left out
        assertEquals("bc", ((FRAMchunk) init(new FRAMchunk(new byte[]{2, 'b', 'c'}))).getSubfameName());
        PPLTchunk pplt = (PPLTchunk) init(new PPLTchunk(data(m, "PPLT")));
        assertEquals(2, pplt.getGroupCount());
        assertArrayEquals(new int[]{0x010203, 0x040506}, pplt.getValues(0));
        assertArrayEquals(new int[]{0x070809}, pplt.getValues(1));
        SHOWchunk show = (SHOWchunk) init(new SHOWchunk(data(m, "SHOW")));
        assertEquals(32769, show.getFirstImage());
        assertEquals(65534, show.getLastImage());
        PASTchunk past = (PASTchunk) init(new PASTchunk(data(m, "PAST")));
        assertEquals(2, past.getTargetY());
        assertEquals(1, past.getSourcesCount());
        assertEquals(5, past.getSource(0).offsetY);
        assertEquals(9, past.getSource(0).bottom);
        DBYKchunk dbyk = (DBYKchunk) init(new DBYKchunk(data(m, "DBYK")));
        assertEquals(3, dbyk.getSequenceCount());
        assertEquals("tEXt", new String(dbyk.getName(2), "ISO-8859-1"));
        assertEquals(1, dbyk.getPolarity(2));
        assertEquals("zTXt", dbyk.getKeyword(1));
        assertEquals("k2", dbyk.getKeyword(2));
        SAVEchunk save = (SAVEchunk) init(new SAVEchunk(data(m, "SAVE")));
        assertEquals(2, save.getEntriesCount());
        assertEquals(7, save.getEntry(0).getNominalStartTime());
        assertEquals("x", save.getEntry(1).getName());
        // SAVEchunk.guard stays 0: the default alpha is that of the bit depth
        assertEquals(65535, ((BASIchunk) init(new BASIchunk(data(m, "BASI")))).getAlphaSample());
    }

    @Test
    public void saveEntryWithAnEmptyNameAtTheEnd() throws Exception {
        SAVEchunk save = (SAVEchunk) init(new SAVEchunk(new byte[]{4, 2, 'a', 0, 2}));
        assertEquals(2, save.getEntriesCount());
        assertEquals("", save.getEntry(1).getName());
    }

    @Test
    public void truncatedChunkKeepsThePagesBefore() throws Exception {
        byte[] frame = png(image(9, 6, BufferedImage.TYPE_INT_RGB));
        ByteArrayOutputStream parts = new ByteArrayOutputStream();
        parts.write(frame);
        parts.write(frame, 0, 40);
        MNGReader m = open(parts.toByteArray());
        assertEquals(1, m.getImageCount());
        assertEquals(9, m.getWidth(0));
    }

    @Test
    public void defiConcreteFlagZeroIsAbstract() throws Exception {
        // object 1, shown, concrete_flag 1
        MNGReader m = open(chunk("DEFI", new byte[]{0, 1, 0, 1}));
        assertFalse(((DEFIchunk) init(new DEFIchunk(data(m, "DEFI")))).isAbstract());
        assertTrue(((DEFIchunk) init(new DEFIchunk(new byte[]{0, 1, 0, 0}))).isAbstract());
    }
}
