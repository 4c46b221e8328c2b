package com.cytania.reader.jng;

import com.cytania.java.Rectangle;
import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.ArrayImageConsumer;
import com.cytania.reader.ColorInfo;
import com.cytania.reader.ColorInfoBuilder;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.ImageReader;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.mng.PngStreamReader;
import com.cytania.reader.png.Chunks;
import com.cytania.reader.png.PngReader;
import com.cytania.reader.png.chunk.AbstractChunk;
import com.cytania.reader.png.chunk.IHDRchunk;
import com.cytania.reader.png.chunk.PngChunk;
import com.cytania.reader.tiff.Rational;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.UIOStreamBuilder;
import com.cytania.util.Vector;

import java.awt.image.ImageProducer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Reads a JNG image: JHDR, the JPEG of the JDAT chunks (those before JSEP, the 8-bit image), decoded by JpegReader,
 * and the alpha channel of IDAT chunks (a greyscale PNG datastream) or JDAA chunks (a greyscale JPEG).
 */
public class JNGReader extends AbstractImageReader {
    /**
     * The 8-byte JNG signature; chunks start right after it.
     */
    static final byte[] SIGNATURE = {(byte) 139, 74, 78, 71, 13, 10, 26, 10};
    Chunks chunks = new Chunks(10);
    JHDRchunk header;
    /**
     * JDAT chunks before JSEP
     */
    Vector jpegChunks = new Vector();
    /**
     * IDAT or JDAA chunks
     */
    Vector alphaChunks = new Vector();
    Rectangle roi;
    private JpegReader jpeg;

    public JNGReader(File file, boolean bufferize) throws IOException {
        this(new UIOStreamBuilder(file).setBuffered(bufferize).create());
    }

    public JNGReader(byte[] data) throws IOException {
        this(new UIOStreamBuilder(data).create());
    }

    public JNGReader(RandomAccessInput ro) throws IOException {
        this(ro, SIGNATURE.length);
    }

    /**
     * Reads the chunks from pos on, up to and including IEND.
     */
    protected JNGReader(RandomAccessInput ro, long pos) throws IOException {
        this.ro = ro;
        PngChunk[] read = chunks.read(ro, pos);
        // Once JSEP is seen, later JDAT chunks (the 12-bit image) are left out.
        boolean separated = false;
        for (int i = 0; i < read.length; i++) {
            PngChunk chunk = read[i];
            if (chunk instanceof JHDRchunk) {
                header = (JHDRchunk) chunk;
            } else if (chunk instanceof JSEPchunk) {
                separated = true;
            } else if (chunk instanceof JDATchunk) {
                if (!separated) {
                    jpegChunks.add(chunk);
                }
            } else if (chunk instanceof JDAAchunk || chunk.getName().equals("IDAT")) {
                alphaChunks.add(chunk);
            }
        }
    }

    public static boolean canRead(byte[] data) {
        return PngReader.hasSignature(data, SIGNATURE);
    }

    /**
     * Joins the chunk data in order, without chunk headers or CRCs, into one stream.
     */
    static byte[] concat(Vector chunks) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < chunks.size(); i++) {
            byte[] data = ((PngChunk) chunks.elementAt(i)).getData();
            out.write(data, 0, data.length);
        }
        return out.toByteArray();
    }

    JpegReader getJpegReader() throws IOException {
        // Made once, so later setROI calls go to this same reader.
        if (jpeg == null) {
            jpeg = new JpegReader(concat(jpegChunks));
        }
        return jpeg;
    }

    boolean hasAlpha() {
        // Bit 2 of the colour type marks alpha, as in types 12 and 14.
        return (header.colorType & 4) != 0;
    }

    /**
     * @return reader of the alpha channel: a JpegReader of the JDAA data, else a PNG reader of the IDAT data
     * with the header of a greyscale image (it does not check the CRCs, which are not kept)
     */
    ImageReader getAlphaReader() throws IOException {
        // 8 means JPEG alpha (JDAA); anything else is read as PNG data.
        if (header.alphaCompression == 8) {
            return new JpegReader(concat(alphaChunks));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A greyscale IHDR (colour type 0) at the alpha depth and interlace, written in front so
        // the IDAT chunks read as a PNG datastream.
        new IHDRchunk(header.width, header.height, header.alphaDepth, 0, header.alphaInterlace).write(out);
        for (int i = 0; i < alphaChunks.size(); i++) {
            ((AbstractChunk) alphaChunks.elementAt(i)).write(out);
        }
        // The stream starts with this IHDR, with no signature before it.
        return new PngStreamReader(new UIOStreamBuilder(out.toByteArray()).create(), 0);
    }

    /**
     * @return one alpha byte per pixel: the grey of what the producer gives
     */
    static byte[] readAlpha(ImageProducer producer) {
        ArrayImageConsumer consumer = new ArrayImageConsumer(2);
        // The array is read as a byte[] right after startProduction.
        producer.startProduction(consumer);
        return (byte[]) consumer.getArray();
    }

    public int getImageCount() {
        // A JNG holds one image, and imageIndex is never checked.
        return 1;
    }

    public int getWidth(int imageIndex) {
        return header.width;
    }

    public int getHeight(int imageIndex) {
        return header.height;
    }

    public void setROI(int imageIndex, Rectangle roi) {
        // One ROI serves the reader whatever the index; it is applied when a producer is made.
        this.roi = roi;
    }

    public Rectangle getROI(int imageIndex) {
        return roi;
    }

    public int getChannelCount(int imageIndex) {
        return getSamplesPerPixel(imageIndex);
    }

    public int getAvailableChannels(int imageIndex) {
        // Colour types with bit 1 set (10, 14) take the colour set and the others the grey one;
        // alpha adds its own flag.
        int channels = (header.colorType & 2) != 0 ? 7 : 0x40000;
        return hasAlpha() ? channels | 0x100000 : channels;
    }

    public int getOriginalChannels(int imageIndex) {
        // colour JPEG is YCbCr
        int channels = (header.colorType & 2) != 0 ? 0x1c00 : 0x40000;
        return hasAlpha() ? channels | 0x100000 : channels;
    }

    public int getPixelSize(int imageIndex) {
        // Sum of the sample bits: colour type 14 at 8 bits with 8-bit alpha gives 32.
        int[] bits = getBitsPerSample(imageIndex);
        int size = 0;
        for (int i = 0; i < bits.length; i++) {
            size += bits[i];
        }
        return size;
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

    public String getResolutionUnit(int imageIndex) {
        return null;
    }

    public ColorInfo getColorInfo(int imageIndex) {
        int space;
        // Types 8, 10 and 12 get their own space; every other type, 14 among them, falls to the
        // default.
        switch (header.colorType) {
            case 8:
                space = 12;
                break;
            case 10:
                space = 10;
                break;
            case 12:
                space = 13;
                break;
            default:
                space = 11;
                break;
        }
        return new ColorInfoBuilder().setColorSpace(space).setBitsPerSample(getBitsPerSample(imageIndex)).create();
    }

    public int getSamplesPerPixel(int imageIndex) {
        // Three samples for colour, one for grey, plus one for alpha, so type 14 gives 4.
        int spp = (header.colorType & 2) != 0 ? 3 : 1;
        return hasAlpha() ? spp + 1 : spp;
    }

    /**
     * @return bits of the colour samples (those of the 8-bit image where JSEP separates 8 and 12 bits),
     * then of the alpha
     */
    public int[] getBitsPerSample(int imageIndex) {
        int[] bits = new int[getSamplesPerPixel(imageIndex)];
        for (int i = 0; i < bits.length; i++) {
            // 12 only when colorDepth is 12; a colorDepth of 20 (8 and 12 bits) gives 8.
            bits[i] = header.colorDepth == 12 ? 12 : 8;
        }
        if (hasAlpha()) {
            // The alpha sample comes last, at alphaDepth.
            bits[bits.length - 1] = header.alphaDepth;
        }
        return bits;
    }

    /**
     * @return the JPEG's producer, or one that puts the alpha channel in its pixels
     */
    public ImageProducerAdapter getProducer0(int imageIndex) throws IOException {
        if (!hasAlpha()) {
            // Without alpha, the JPEG's own producer is returned, with the ROI set on the JPEG
            // reader.
            getJpegReader().setROI(0, roi);
            return getJpegReader().getProducer0(0);
        }
        JngImageProducer producer = new JngImageProducer(this);
        producer.setROI(roi);
        // The JPEG gives the colour, and the JNG producer adds the alpha.
        producer.setProducer(getJpegReader().getProducer0(0));
        return producer;
    }

    public ImageProducerAdapter getProducer0(int imageIndex, int channel) throws IOException {
        ImageProducerAdapter producer = getProducer0(imageIndex);
        // The same producer, limited to one channel.
        producer.setChannelToRead(channel);
        return producer;
    }
}
