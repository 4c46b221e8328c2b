package com.cytania.reader.ps6;

import com.cytania.java.Rectangle;
import com.cytania.reader.ArrayImageConsumer;
import com.cytania.reader.ImageChannel;
import com.cytania.reader.ImageReader;
import com.cytania.reader.marker.IRBCollection;
import com.cytania.uio.blob.Blob;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import static org.junit.Assert.*;

/**
 * PSD files built byte by byte. Each class runs in its own JVM: fewer than 13
 * productions keep ImageProducerAdapter's licence counter away from its checks.
 */
public class PSDReaderTest {
    static final int W = 3, H = 2;

    interface Body {
        void write(DataOutputStream o) throws IOException;
    }

    static byte[] bytes(Body body) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        body.write(new DataOutputStream(b));
        return b.toByteArray();
    }

    static byte[] psd(final int mode, final int depth, final int channels, final int w, final int h, final byte[] colorModeData,
                      final byte[] resources, final byte[] layerSection, final int compression, final byte[] data) throws IOException {
        return bytes(new Body() {
            public void write(DataOutputStream o) throws IOException {
                o.writeBytes("8BPS");
                o.writeShort(1);
                o.write(new byte[6]);
                o.writeShort(channels);
                o.writeInt(h);
                o.writeInt(w);
                o.writeShort(depth);
                o.writeShort(mode);
                o.writeInt(colorModeData.length);
                o.write(colorModeData);
                o.writeInt(resources.length);
                o.write(resources);
                o.writeInt(layerSection.length);
                o.write(layerSection);
                o.writeShort(compression);
                o.write(data);
            }
        });
    }

    static byte[] psd(int mode, int channels, byte[] data) throws IOException {
        return psd(mode, 8, channels, W, H, new byte[0], new byte[0], new byte[0], 0, data);
    }

    static byte[] irb(final int id, final String name, final byte[] data) throws IOException {
        return bytes(new Body() {
            public void write(DataOutputStream o) throws IOException {
                o.writeBytes("8BIM");
                o.writeShort(id);
                o.writeByte(name.length());
                o.writeBytes(name);
                if (name.length() % 2 == 0)
                    o.write(0);
                o.writeInt(data.length);
                o.write(data);
                if (data.length % 2 == 1)
                    o.write(0);
            }
        });
    }

    static byte[] resolution(final int x, final int y) throws IOException {
        return irb(1005, "", bytes(new Body() {
            public void write(DataOutputStream o) throws IOException {
                o.writeInt(x << 16);
                o.writeInt(0x10001);
                o.writeInt(y << 16);
                o.writeInt(0x10001);
            }
        }));
    }

    static byte[] packBits(byte[] row) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int i = 0; i < row.length; ) {
            int n = 1;
            while (i + n < row.length && row[i + n] == row[i])
                n++;
            o.write(n > 1 ? 1 - n : 0);
            o.write(row[i]);
            i += n;
        }
        return o.toByteArray();
    }

    /**
     * planes[c][y*w+x] as PackBits: row byte counts, then the rows
     */
    static byte[] rle(byte[][] planes, int w, int h) throws IOException {
        ByteArrayOutputStream counts = new ByteArrayOutputStream();
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        DataOutputStream c = new DataOutputStream(counts);
        for (int p = 0; p < planes.length; p++) {
            for (int y = 0; y < h; y++) {
                byte[] row = new byte[w];
                System.arraycopy(planes[p], y * w, row, 0, w);
                byte[] packed = packBits(row);
                c.writeShort(packed.length);
                rows.write(packed);
            }
        }
        counts.write(rows.toByteArray());
        return counts.toByteArray();
    }

    static byte[] concat(byte[][] planes) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int i = 0; i < planes.length; i++)
            o.write(planes[i], 0, planes[i].length);
        return o.toByteArray();
    }

    /**
     * a layer section with one layer at (left 1, top 0) of W x H, channels -1, 0, 1, 2
     * (and -2, the user mask, for a fifth plane), and two tagged blocks
     */
    static byte[] layerSection(final byte[][] planes, final boolean rle) throws IOException {
        final byte[][] data = new byte[planes.length][];
        for (int c = 0; c < planes.length; c++)
            data[c] = rle ? rle(new byte[][]{planes[c]}, W, H) : planes[c];
        final byte[] info = bytes(new Body() {
            public void write(DataOutputStream o) throws IOException {
                o.writeShort(1);
                o.writeInt(0);
                o.writeInt(1);
                o.writeInt(H);
                o.writeInt(1 + W);
                o.writeShort(planes.length);
                for (int c = 0; c < planes.length; c++) {
                    o.writeShort(c < 4 ? c - 1 : -2);
                    o.writeInt(2 + data[c].length);
                }
                o.writeBytes("8BIMnorm");
                o.writeInt(0xFF000000);
                o.writeInt(40);
                o.writeInt(0);
                o.writeInt(0);
                o.writeByte(3);
                o.writeBytes("top");
                o.writeBytes("8BIMabcd");
                o.writeInt(4);
                o.writeInt(7);
                o.writeBytes("8BIMefgh");
                o.writeInt(0);
                for (int c = 0; c < planes.length; c++) {
                    o.writeShort(rle ? 1 : 0);
                    o.write(data[c]);
                }
            }
        });
        return bytes(new Body() {
            public void write(DataOutputStream o) throws IOException {
                o.writeInt(info.length);
                o.write(info);
                o.writeInt(0);
            }
        });
    }

    static final byte[][] RGB = {{10, 20, 30, 40, 50, 60}, {1, 2, 3, 4, 5, 6}, {(byte) 200, (byte) 200, (byte) 200, 7, 8, 9}};
    static final byte[][] LAYER = {{(byte) 255, (byte) 128, 0, 64, 64, 64}, RGB[0], RGB[1], RGB[2]};

    static int[] argb(byte[][] p, int alpha) {
        int[] out = new int[W * H];
        for (int i = 0; i < out.length; i++)
            out[i] = (alpha >= 0 ? alpha : p[0][i] & 0xff) << 24 | (p[alpha >= 0 ? 0 : 1][i] & 0xff) << 16
                    | (p[alpha >= 0 ? 1 : 2][i] & 0xff) << 8 | p[alpha >= 0 ? 2 : 3][i] & 0xff;
        return out;
    }

    @Test
    public void openAndDecodeRawRgbComposite() throws IOException {
        byte[] file = psd(3, 8, 3, W, H, new byte[0], resolution(300, 150), new byte[0], 0, concat(RGB));
        assertTrue(PSDReader.canRead(file));
        PSDReader reader = new PSDReader(file);
        assertEquals(1, reader.getImageCount());
        assertEquals(W, reader.getWidth(0));
        assertEquals(H, reader.getHeight(0));
        assertEquals(3, reader.getChannelCount(0));
        assertEquals(24, reader.getPixelSize(0));
        assertEquals(0x7, reader.getAvailableChannels(0) & 0xF);
        assertEquals(3, reader.getColorInfo(0).getColorCount());
        assertEquals(300, reader.getXResolution(0).numerator);
        assertEquals(150, reader.getYResolution(0).numerator);
        assertArrayEquals(argb(RGB, 255), (int[]) reader.getAsArray(0, true));
    }

    @Test
    public void decodePackBitsCompositeWithAlphaChannel() throws IOException {
        byte[][] planes = {RGB[0], RGB[1], RGB[2], LAYER[0]};
        PSDReader reader = new PSDReader(psd(3, 8, 4, W, H, new byte[0], new byte[0], new byte[0], 1, rle(planes, W, H)));
        assertArrayEquals(argb(RGB, 255), (int[]) reader.getAsArray(0, true));
    }

    @Test
    public void compositeChannelAsGrey() throws IOException {
        PSDReader reader = new PSDReader(psd(3, 3, concat(RGB)));
        ArrayImageConsumer c = new ArrayImageConsumer(true);
        reader.getProducer(0, 2).startProduction(c);
        int[] out = (int[]) c.getArray();
        assertEquals(0xFFC8C8C8, out[0]);
        assertEquals(0xFF090909, out[5]);
    }

    PSDReader checkLayer(byte[][] planes, boolean rle) throws IOException {
        PSDReader reader = new PSDReader(psd(3, 8, 3, W + 1, H, new byte[0], new byte[0], layerSection(planes, rle), rle ? 1 : 0,
                rle ? rle(new byte[3][(W + 1) * H], W + 1, H) : new byte[3 * (W + 1) * H]));
        assertEquals(2, reader.getImageCount());
        assertEquals("top", reader.getImageName(0));
        assertEquals(1, reader.getLeft(0));
        assertEquals(W, reader.getWidth(0));
        assertEquals(W + 1, reader.getWidth(1));
        assertEquals(planes.length > 4 ? 0x300000 : 0x100000, reader.getAvailableChannels(0) & 0x300000);
        assertArrayEquals(argb(LAYER, -1), (int[]) reader.getAsArray(0, true));
        byte[][] channels = (byte[][]) reader.getAsArray(0, false);
        ImageChannel[] ic = reader.getChannels(0);
        assertEquals(planes.length, ic.length);
        for (int c = 0; c < planes.length; c++) {
            assertArrayEquals(planes[c], channels[c]);
            assertArrayEquals(planes[c], ((Blob.BaBlob) ic[c].data).data);
        }
        Layer layer = reader.getLayer(0);
        assertEquals(2, layer.objects.size());
        assertEquals("efgh", ((com.cytania.reader.ps6.obj.PsdObject) layer.objects.elementAt(1)).getKey());
        return reader;
    }

    @Test
    public void decodeRawLayerWithTransparency() throws IOException {
        PSDReader reader = checkLayer(LAYER, false);
        reader.setROI(0, new Rectangle(1, 1, 2, 1));
        int[] expected = argb(LAYER, -1);
        assertArrayEquals(new int[]{expected[4], expected[5]}, (int[]) reader.getAsArray(0, true));
    }

    @Test
    public void decodePackBitsLayerWithUserMask() throws IOException {
        checkLayer(new byte[][]{LAYER[0], LAYER[1], LAYER[2], LAYER[3], {9, 9, 9, 8, 8, 8}}, true);
    }

    @Test
    public void decodeIndexedComposite() throws IOException {
        byte[] palette = new byte[768];
        for (int i = 0; i < 256; i++) {
            palette[i] = (byte) i;
            palette[256 + i] = (byte) (255 - i);
            palette[512 + i] = (byte) (i * 2);
        }
        byte[] index = {0, 1, 2, 100, (byte) 200, (byte) 255};
        int[] out = (int[]) new PSDReader(psd(2, 8, 1, W, H, palette, new byte[0], new byte[0], 0, index)).getAsArray(0, true);
        for (int i = 0; i < index.length; i++) {
            int v = index[i] & 0xff;
            assertEquals(0xFF000000 | v << 16 | (255 - v) << 8 | (v * 2 & 0xff), out[i]);
        }
    }

    @Test
    public void decodeCmykComposite() throws IOException {
        // stored inverted: 255 means no ink
        byte m = (byte) 255;
        byte[][] cmyk = {{m, m, 0, 0, 128 - 256, m}, {m, 0, m, 0, m, m}, {m, m, m, 0, m, 0}, {m, m, m, m, m, 0}};
        int[] out = (int[]) new PSDReader(psd(4, 4, concat(cmyk))).getAsArray(0, true);
        assertArrayEquals(new int[]{0xFFFFFFFF, 0xFFFF00FF, 0xFF00FFFF, 0xFF000000, 0xFF80FFFF, 0xFF000000}, out);
    }

    @Test
    public void decodeBitmapComposite() throws IOException {
        // 1 is black; rows of 10 pixels take 2 bytes
        byte[] bits = {(byte) 0xA0, 0x40, 0x00, (byte) 0xC0};
        int[] out = (int[]) new PSDReader(psd(0, 1, 1, 10, 2, new byte[0], new byte[0], new byte[0], 0, bits)).getAsArray(0, true);
        int b = 0xFF000000, w = 0xFFFFFFFF;
        assertArrayEquals(new int[]{b, w, b, w, w, w, w, w, w, b, w, w, w, w, w, w, w, w, b, b}, out);
    }

    @Test
    public void decodeLabComposite() throws IOException {
        byte[][] lab = {{-1, -128, 0, 0, 0, 0}, {-128, -128, 0, 0, 0, 0}, {-128, 0, 0, 0, 0, 0}};
        int[] out = (int[]) new PSDReader(psd(9, 3, concat(lab))).getAsArray(0, true);
        assertTrue(Integer.toHexString(out[0]), (out[0] & 0xF0F0F0) == 0xF0F0F0);
        // b = -128 is blue
        assertTrue(Integer.toHexString(out[1]), (out[1] & 0xFF) > (out[1] >> 16 & 0xFF));
    }

    @Test
    public void imageResourceBlocks() throws IOException {
        BufferedImage image = new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        jpeg.write(new byte[28]);
        ImageIO.write(image, "jpeg", jpeg);
        byte[] named = irb(1000, "ab", new byte[]{1, 2, 3});
        byte[] res = concat(new byte[][]{resolution(72, 72), irb(1060, "", "<x/>".getBytes()), named, irb(1036, "", jpeg.toByteArray())});
        PSDReader reader = new PSDReader(psd(1, 8, 1, W, H, new byte[0], res, new byte[0], 0, new byte[W * H]));
        assertEquals(2, PSDutils.countIRBs(reader, new int[]{1060, 1005}));
        assertTrue(PSDutils.containsIRB(reader, new int[]{7, 1060}));
        assertFalse(PSDutils.containsIRB(reader, new int[]{1039}));
        ImageResourceBlock block = PSDutils.getIRBs(reader, new int[]{1000})[0];
        assertEquals("ab", block.getName());
        assertArrayEquals(named, block.getIrb());
        assertArrayEquals(named, IRBFactory.createIRB(1000, new byte[]{1, 2, 3}, "ab").getIrb());
        assertEquals("<x/>", PSDutils.getXMP(reader)[0]);
        assertEquals(1, PSDutils.getIRBsWithThumbnails(reader).length);
        ImageReader thumbnail = PSDutils.getImageReader(reader, 0);
        assertEquals(8, thumbnail.getWidth(0));

        ImageResourceBlock[] blocks = PSDutils.readIRBs(new ByteArrayInputStream(res));
        assertEquals(4, blocks.length);
        IRBCollection collection = new IRBCollection(blocks);
        assertTrue(collection.hasThumbnail());
        assertEquals(1, collection.getIRBs(1005).length);
    }

    @Test
    public void xmpLongerThan65535BytesOrWithFourByteCharacters() throws IOException {
        byte[] big = new byte[70000];
        java.util.Arrays.fill(big, (byte) 'a');
        byte[] smiley = "<x>\uD83D\uDE00</x>".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        String[] xmp = PSDutils.getXMP(new ImageResourceBlock[]{IRBFactory.createIRB(1060, big, ""), IRBFactory.createIRB(1060, smiley, "")});
        assertEquals(2, xmp.length);
        assertEquals(70000, xmp[0].length());
        assertEquals("<x>\uD83D\uDE00</x>", xmp[1]);
    }

    @Test
    public void xmpBlockMadeFromALongPacketReadsBack() throws IOException {
        char[] a = new char[70000];
        java.util.Arrays.fill(a, 'a');
        String xml = "<x>" + new String(a) + "\uD83D\uDE00</x>";
        assertArrayEquals(new String[]{xml}, PSDutils.getXMP(new ImageResourceBlock[]{IRBFactory.createXMP_IRB(xml)}));
    }

    @Test
    public void undecodableXmpBlockIsLeftOut() throws IOException {
        String[] xmp = PSDutils.getXMP(new ImageResourceBlock[]{IRBFactory.createIRB(1060, new byte[]{'<', (byte) 0xFF, '>'}, ""),
                IRBFactory.createIRB(1060, "<y/>".getBytes(), "")});
        assertArrayEquals(new String[]{"<y/>"}, xmp);
    }

    @Test
    public void saveWritesTheSameFile() throws IOException {
        byte[] file = psd(3, 8, 3, W + 1, H, new byte[0], concat(new byte[][]{resolution(72, 72), irb(1000, "ab", new byte[]{5})}),
                layerSection(LAYER, false), 0, new byte[3 * (W + 1) * H]);
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        new PSDReader(file).save(saved);
        assertArrayEquals(file, saved.toByteArray());
        assertArrayEquals(argb(LAYER, -1), (int[]) new PSDReader(saved.toByteArray()).getAsArray(0, true));
    }

    @Test(expected = IOException.class)
    public void badSignature() throws IOException {
        byte[] file = psd(3, 3, concat(RGB));
        file[3] = 'X';
        assertFalse(PSDReader.canRead(file));
        new PSDReader(file);
    }
}
