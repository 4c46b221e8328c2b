package com.cytania.reader.png;

import com.cytania.java.Rectangle;
import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.ColorInfo;
import com.cytania.reader.ColorInfoBuilder;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.png.chunk.IHDRchunk;
import com.cytania.reader.png.chunk.PLTEchunk;
import com.cytania.reader.pro.ColorTable;
import com.cytania.reader.tiff.Rational;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.UIOStreamBuilder;

import java.io.File;
import java.io.IOException;

/**
 * Reads a PNG image: the chunks when it is opened, the pixels through PngImageProducer.
 */
public class PngReader extends AbstractImageReader {
    /**
     * The fixed 8-byte PNG signature; the chunks start right after it.
     */
    static final byte[] SIGNATURE = {(byte) 137, 80, 78, 71, 13, 10, 26, 10};
    /**
     * opaque predicate of the obfuscator, always false
     */
    static boolean flag;
    Chunks chunks = new Chunks(10);
    /**
     * region of interest, for PReader
     */
    Rectangle region;
    /**
     * region of interest, for PngImageProducer
     */
    Rectangle roi;
    private long start;
    private boolean chunksRead;

    public PngReader(File file, boolean bufferize) throws IOException {
        this(new UIOStreamBuilder(file).setBuffered(bufferize).create());
    }

    public PngReader(byte[] data) throws IOException {
        this(new UIOStreamBuilder(data).create());
    }

    public PngReader(RandomAccessInput ro) throws IOException {
        // Chunks start after the 8 signature bytes, which are not checked here.
        this(ro, SIGNATURE.length);
    }

    /**
     * Reads the chunks from pos on, up to and including IEND.
     */
    protected PngReader(RandomAccessInput ro, long pos) throws IOException {
        this.ro = ro;
        start = pos;
        // Chunks are read at construction; later calls to preRead do nothing.
        preRead();
    }

    public static boolean canRead(byte[] data) {
        return hasSignature(data, SIGNATURE);
    }

    /**
     * @return true if the data starts with the signature (also JNG's)
     */
    public static boolean hasSignature(byte[] data, byte[] signature) {
        // Null data, or data shorter than the signature, is not a match.
        if (data == null || data.length < signature.length) {
            return false;
        }
        for (int i = 0; i < signature.length; i++) {
            if (data[i] != signature[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the chunks, once.
     */
    public void preRead() throws IOException {
        if (chunksRead) {
            return;
        }
        // Set before reading, so a read that throws is not tried again by a later call.
        chunksRead = true;
        chunks.read(ro, start);
    }

    /**
     * @return the bits r.x * bits to (r.x + r.width) * bits of the row, in at least r.width bytes
     * as the rows PReader reads
     */
    static byte[] cropRow(int bits, byte[] row, Rectangle r) {
        // Copies bit by bit, high bit first: with 2-bit pixels and r.x 3, copying starts at bit 6
        // of byte 0.
        byte[] ret = new byte[Math.max(r.width, (r.width * bits + 7) / 8)];
        for (int i = 0, n = r.width * bits, b = r.x * bits; i < n; i++, b++) {
            // 0x80 >> (b & 7) picks bit b, counting from the high bit of each byte.
            if ((row[b >> 3] & 0x80 >> (b & 7)) != 0) {
                ret[i >> 3] |= 0x80 >> (i & 7);
            }
        }
        return ret;
    }

    /**
     * @return samples per pixel of a PNG colour type
     */
    static int getSPP(int colorType) {
        switch (colorType) {
            case 2:
                return 3;
            case 4:
                return 2;
            case 6:
                return 4;
            default:
                // Gray (0), palette (3) and any other value have one sample.
                return 1;
        }
    }

    ScanlineFilter getScanlineFilter() {
        return DecoderFactory.createDecoder(this);
    }

    private IHDRchunk getHeader() {
        // The first IHDR; getBPS, getWidth and getHeight need one.
        return (IHDRchunk) chunks.get(IHDRchunk.NAME, 0);
    }

    public int getBPS() {
        return getHeader().bitDepth;
    }

    public int getWidth() {
        return getHeader().width;
    }

    public int getHeight() {
        return getHeader().height;
    }

    /**
     * One image only; the imageIndex of the methods below is not used.
     */
    public int getImageCount() {
        return 1;
    }

    public int getWidth(int imageIndex) {
        return getWidth();
    }

    public int getHeight(int imageIndex) {
        return getHeight();
    }

    public void setROI(int imageIndex, Rectangle roi) {
        this.roi = roi;
        // Both fields take the same rectangle object.
        region = roi;
    }

    public Rectangle getROI(int imageIndex) {
        return roi;
    }

    public int getChannelCount(int imageIndex) {
        return getSamplesPerPixel(imageIndex);
    }

    public int getAvailableChannels(int imageIndex) {
        int channels = getOriginalChannels(imageIndex);
        // a palette gives RGB
        return channels == 0x20000 ? channels | 7 : channels;
    }

    public int getOriginalChannels(int imageIndex) {
        // Channel masks per colour type: 0 gray, 2 RGB, 3 palette, 4 gray with alpha, any other
        // value RGBA.
        switch (chunks.getColorType()) {
            case 0:
                return 0x40000;
            case 2:
                return 7;
            case 3:
                return 0x20000;
            case 4:
                return 0x140000;
            default:
                return 0x100007;
        }
    }

    public int getPixelSize(int imageIndex) {
        // Bits per pixel: 8-bit RGBA gives 8 * 4 = 32.
        return getBPS() * getSamplesPerPixel(imageIndex);
    }

    /**
     * @return pixels per unit (pHYs), null if not given
     */
    public Rational getXResolution(int imageIndex) {
        return chunks.getResolution(true);
    }

    public Rational getYResolution(int imageIndex) {
        return chunks.getResolution(false);
    }

    /**
     * @return null: the unit of pHYs (metre) has no name here
     */
    public String getResolutionUnit(int imageIndex) {
        return null;
    }

    public ColorInfo getColorInfo(int imageIndex) {
        // Every sample has the IHDR bit depth, one entry per sample.
        int bps = getBPS();
        switch (chunks.getColorType()) {
            case 0:
                return new ColorInfoBuilder().setColorSpace(12).setBitsPerSample(new int[]{bps}).create();
            case 2:
                return new ColorInfoBuilder().setColorSpace(10).setBitsPerSample(new int[]{bps, bps, bps}).create();
            case 3:
                PLTEchunk plte = (PLTEchunk) chunks.get(PLTEchunk.NAME, 0);
                // Palette colours come from the first PLTE, 3 bytes per entry; a palette image
                // needs a PLTE chunk here.
                ColorTable table = new ColorTable.ColorTableByte(bps, plte.getData(), 3);
                return new ColorInfoBuilder().setColorTable(table).setBitsPerSample(new int[]{bps}).create();
            case 4:
                return new ColorInfoBuilder().setColorSpace(13).setBitsPerSample(new int[]{bps, bps}).create();
            default:
                return new ColorInfoBuilder().setColorSpace(11).setBitsPerSample(new int[]{bps, bps, bps, bps}).create();
        }
    }

    public int getSamplesPerPixel(int imageIndex) {
        return getSPP(chunks.getColorType());
    }

    public int[] getBitsPerSample(int imageIndex) {
        // Built from getColorInfo, so a palette image gives one entry, the index depth.
        return getColorInfo(imageIndex).getBitsPerSample();
    }

    public ImageProducerAdapter getProducer0(int imageIndex) throws IOException {
        // Each call makes a new producer on this reader.
        return new PngImageProducer(this);
    }

    public ImageProducerAdapter getProducer0(int imageIndex, int channel) throws IOException {
        ImageProducerAdapter producer = new PngImageProducer(this);
        // Set before the producer is returned, so it reads only that channel.
        producer.setChannelToRead(channel);
        return producer;
    }
}
