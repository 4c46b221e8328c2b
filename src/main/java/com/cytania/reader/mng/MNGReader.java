/*
 * Splits a multiple-image stream into per-image readers and exposes them through index-based
 * accessors. Every constructor ends in the RandomAccessInput one, which stores the big-endian
 * stream and calls readChunks. readChunks checks the leading signature and then walks the chunks.
 * At the offset of each image header it starts a PngStreamReader or JngStreamReader, and it keeps
 * every other top-level chunk in chunks. Each per-index getter delegates to the reader at that
 * position, always asking for that reader's image 0.
 */
package com.cytania.reader.mng;

import com.cytania.java.EventSource;
import com.cytania.java.Rectangle;
import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.ColorInfo;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.ImageReader;
import com.cytania.reader.jng.JDATchunk;
import com.cytania.reader.jng.JHDRchunk;
import com.cytania.reader.jng.JNGReader;
import com.cytania.reader.mng.chunk.BASIchunk;
import com.cytania.reader.mng.chunk.DHDRchunk;
import com.cytania.reader.mng.chunk.IJNGchunk;
import com.cytania.reader.mng.chunk.IPNGchunk;
import com.cytania.reader.mng.chunk.MENDchunk;
import com.cytania.reader.png.Chunks;
import com.cytania.reader.png.PNGchunkFactory;
import com.cytania.reader.png.PngReader;
import com.cytania.reader.png.chunk.IHDRchunk;
import com.cytania.reader.png.chunk.PngChunk;
import com.cytania.reader.tiff.Rational;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.UIOStreamBuilder;
import com.cytania.util.Vector;

import java.io.DataInput;
import java.io.File;
import java.io.IOException;

/**
 * Reads multiple-image network graphics (MNG).
 */
public class MNGReader extends AbstractImageReader {
    /**
     * holds all top-level chunks except those which start an image
     * (IHDR, BASI, JHDR, JDAT and DHDR chunks).
     *
     * @see com.cytania.reader.png.chunk.PngChunk#getData
     */
    Chunks chunks = new Chunks(3);
    /**
     * List of PngStreamReader and JngStreamReader
     */
    Vector readers = new Vector();
    /**
     * Expected leading bytes: canRead compares the start of the input against them, and
     * checkSignature reads exactly this many bytes.
     */
    static byte[] signature;
    /**
     * When true, each MNGReader(File, boolean) constructor flips the shared EventSource.guardFlag,
     * which CLIPchunk checks during parsing.
     */
    public static boolean enabled;
    private static String[] strings;

    /**
     * Constructor, initialize MNGReader with given File.
     *
     * @param file file to read
     * @throws java.io.IOException exception
     */
    public MNGReader(File file) throws IOException {
        this(new UIOStreamBuilder(file).setByteOrder(RandomAccessInput.BIG_ENDIAN).create());
    }

    /**
     * Constructor, initialize MNGReader with given File.
     *
     * @param file          file to read
     * @param useAccessMode if true a specific access mode is set on the stream
     * @throws IOException exception
     */
    public MNGReader(File file, boolean useAccessMode) throws IOException {
        // The stream gets the access mode strings[0] only when useAccessMode is true, otherwise an
        // empty mode string. The delegated constructor parses all chunks first, so the guard flip
        // below affects only later parses.
        this(new UIOStreamBuilder(file).setMode(useAccessMode ? strings[0] : "").setByteOrder(RandomAccessInput.BIG_ENDIAN).create());
        if (enabled) {
            EventSource.guardFlag = !EventSource.guardFlag;
        }
    }

    /**
     * Constructor, initialize MNGReader with given Byte array.
     *
     * @param bytes image data
     * @throws IOException exception
     */
    public MNGReader(byte[] bytes) throws IOException {
        this(new UIOStreamBuilder(bytes).setMode(strings[0]).setByteOrder(RandomAccessInput.BIG_ENDIAN).create());
    }

    public MNGReader(RandomAccessInput ro) {
        this.ro = ro;
        // Parse failures are printed and swallowed, so the reader keeps the images found before
        // the failure and getImageCount reports that partial count.
        try {
            readChunks();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true if this reader can read given data (instanceof byte array)
     */
    public static boolean canRead(byte[] bytes) {
        // Null input, or input shorter than the signature, is rejected. Otherwise a full prefix
        // match wins, and on a mismatch the PNG and JNG readers are asked, so a single PNG or JNG
        // stream is also accepted.
        if (bytes != null && bytes.length >= signature.length) {
            boolean matches = true;
            for (int i = 0; i < signature.length; i++) {
                if (signature[i] != bytes[i]) {
                    matches = false;
                    break;
                }
            }
            return matches || PngReader.canRead(bytes) || JNGReader.canRead(bytes);
        }
        return false;
    }

    /**
     * Consumes exactly signature.length bytes from the current position, which is why readChunks
     * seeks to 0 first and the chunk loop starts right after the signature.
     */
    private static void checkSignature(DataInput input) throws IOException {
        byte[] bytes = new byte[signature.length];
        input.readFully(bytes);
        if (!canRead(bytes)) {
            throw new IOException(strings[1]);
        }
    }

    /**
     * Here we parse MNG image. For each separate
     * image we create PngStreamReader or JngStreamReader.
     */
    private void readChunks() throws IOException {
        //read signature
        ro.seek(0);
        checkSignature(ro);
        PngChunk chunk;
        PNGchunkFactory factory = new PNGchunkFactory();
        long pos;
        // pos is recorded before each read so that an image-start chunk can be rewound to. The
        // sub-reader is built with the stream back at pos, and the next pass continues from
        // wherever the file pointer then stands.
        while ((pos = ro.getFilePointer()) < ro.length()) {
            chunk = factory.readChunk(ro);
            if (chunk instanceof IHDRchunk || chunk instanceof BASIchunk) {
                ro.seek(pos);
                readers.add(new PngStreamReader(ro, pos));
            } else if (chunk instanceof JHDRchunk || chunk instanceof JDATchunk) {
                ro.seek(pos);
                readers.add(new JngStreamReader(ro, pos));
            } else if (chunk instanceof DHDRchunk) {
                DHDRchunk dhdr = (DHDRchunk) chunk;
                // DHDR image type 2 goes to a JNG reader and type 1 to a PNG reader, both starting
                // at the DHDR itself. Any other type is settled by the scan below.
                if (dhdr.getImageType() == 2) {
                    ro.seek(pos);
                    readers.add(new JngStreamReader(ro, pos));
                } else if (dhdr.getImageType() == 1) {
                    ro.seek(pos);
                    readers.add(new PngStreamReader(ro, pos));
                } else {
                    // skip chunks until the embedded image header is found
                    PngChunk next;
                    // Scans forward for the first IPNG/IHDR or JHDR/IJNG chunk to pick the reader
                    // kind, then rewinds to the DHDR position. If neither is found, the scan
                    // consumes every chunk to the end without adding a reader, and the outer loop
                    // stops too.
                    while (ro.getFilePointer() < ro.length()) {
                        next = factory.readChunk(ro);
                        if (next instanceof IPNGchunk || next instanceof IHDRchunk) {
                            ro.seek(pos);
                            readers.add(new PngStreamReader(ro, pos));
                            break;
                        } else if (next instanceof JHDRchunk || next instanceof IJNGchunk) {
                            ro.seek(pos);
                            readers.add(new JngStreamReader(ro, pos));
                            break;
                        }
                    }
                }
            } else {
                // MEND reaches this branch as well, so it is stored before the check below ends
                // the loop, and chunks after it are never read.
                chunks.add(chunk);
            }
            if (chunk instanceof MENDchunk) {
                break;
            }
        }
    }

    /**
     * Like every per-index accessor below, this looks up the sub-reader by position and passes 0.
     * For example, getHeight(2) is the height of the third image found in the stream.
     */
    public int getHeight(int index) {
        return ((ImageReader) readers.elementAt(index)).getHeight(0);
    }

    public int getImageCount() {
        return readers.size();
    }

    public ImageReader getReader(int index) {
        return (ImageReader) readers.elementAt(index);
    }

    /**
     * Unlike the other accessors, this casts to AbstractImageReader, so it needs the stored reader
     * to be one.
     */
    public ImageProducerAdapter getProducer0(int imageIndex) throws IOException {
        return ((AbstractImageReader) readers.elementAt(imageIndex)).getProducer0(0);
    }

    public ImageProducerAdapter getProducer0(int imageIndex, int channel) throws IOException {
        return ((AbstractImageReader) readers.elementAt(imageIndex)).getProducer0(0, channel);
    }

    public int getChannelCount(int index) {
        return ((ImageReader) readers.elementAt(index)).getChannelCount(0);
    }

    public int getWidth(int index) {
        return ((ImageReader) readers.elementAt(index)).getWidth(0);
    }

    public void setROI(int index, Rectangle rect) {
        (((ImageReader) readers.elementAt(index))).setROI(0, rect);
    }

    public Rectangle getROI(int index) {
        return (((ImageReader) readers.elementAt(index))).getROI(0);
    }

    public int getAvailableChannels(int index) {
        return ((ImageReader) readers.elementAt(index)).getAvailableChannels(0);
    }

    public int getOriginalChannels(int index) {
        return ((ImageReader) readers.elementAt(index)).getOriginalChannels(0);
    }

    public int getPixelSize(int index) {
        return ((ImageReader) readers.elementAt(index)).getPixelSize(0);
    }

    public Rational getXResolution(int index) {
        return ((ImageReader) readers.elementAt(index)).getXResolution(0);
    }

    public Rational getYResolution(int index) {
        return ((ImageReader) readers.elementAt(index)).getYResolution(0);
    }

    public String getResolutionUnit(int index) {
        return ((ImageReader) readers.elementAt(index)).getResolutionUnit(0);
    }

    public ColorInfo getColorInfo(int index) throws IOException {
        return ((ImageReader) readers.elementAt(index)).getColorInfo(0);
    }

    public int getSamplesPerPixel(int index) {
        return ((ImageReader) readers.elementAt(index)).getSamplesPerPixel(0);
    }

    public int[] getBitsPerSample(int index) {
        return ((ImageReader) readers.elementAt(index)).getBitsPerSample(0);
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(String s) {
        // Each character is XORed with one of five keys picked by its index modulo 5, so indexes 0
        // and 5 share a key, and the result is interned.
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 125;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

    static {
        // Runs before any constructor reads strings[0] or strings[1] and before canRead uses
        // signature.
        strings = new String[]{decodeString(""), decodeString("")};
        signature = new byte[]{};
    }
}
