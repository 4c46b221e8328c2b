package com.cytania.reader.eps;

import com.cytania.java.Rectangle;
import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.ColorInfo;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.parser.Arguments;
import com.cytania.reader.parser.Entry;
import com.cytania.reader.parser.ParserEvent;
import com.cytania.reader.parser.ParserListener;
import com.cytania.reader.parser.StreamParser;
import com.cytania.reader.tiff.Rational;
import com.cytania.reader.tiff.TiffReader;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.UIOStreamBuilder;
import com.cytania.util.Stack;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Reader of Encapsulated PostScript, plain or with the binary DOS header. The PostScript is not
 * rendered: the images are the %ImageData rasters, the EPSI preview and the TIFF preview of a DOS EPS.
 * The DSC comments are found by the keys of EPSConstants (whose names are hidden literals, "", so
 * that none of them is found).
 */
public class EPSReader extends AbstractImageReader {
    /**
     * The binary DOS header starts with these four bytes.
     */
    private static final byte[] DOS_SIGNATURE = {(byte) 0xC5, (byte) 0xD0, (byte) 0xD3, (byte) 0xC6};
    private static final String PS_SIGNATURE = "%!PS-Adobe";

    /**
     * parser of the PostScript section
     */
    StreamParser parser = new StreamParser();
    /**
     * %ImageData entries whose data have not been found yet
     */
    Stack imageDataEntries = new Stack();
    /**
     * readers of the images
     */
    private Vector images = new Vector();
    /**
     * for each image: 1 binary or 2 hex data of an ImageDataReader, 0 for the TIFF preview
     */
    private Vector encodings = new Vector();
    private long xmpStart = -1;
    private long xmpEnd = -1;

    public EPSReader(File file, boolean bufferize) throws IOException {
        this(new UIOStreamBuilder(file).setBuffered(bufferize).create());
    }

    public EPSReader(byte[] data) throws IOException {
        this(new UIOStreamBuilder(data).create());
    }

    public EPSReader(RandomAccessInput ro) throws IOException {
        this.ro = ro;
        // A file shorter than the PostScript signature gives a shorter array; canRead can still
        // accept the 4-byte DOS signature in it.
        byte[] header = new byte[(int) Math.min(PS_SIGNATURE.length(), ro.length())];
        ro.seek(0);
        ro.readFully(header);
        if (!canRead(header)) {
            // Neither signature was found.
            throw new IOException();
        }
        long start = 0;
        long length = ro.length();
        long tiffOffset = 0;
        long tiffLength = 0;
        // Only the first byte is compared, because canRead has already matched either all four or
        // the PostScript signature.
        if (header[0] == DOS_SIGNATURE[0]) {
            // offset and length of the PostScript, the WMF and the TIFF section
            ro.setByteOrder(RandomAccessInput.LITTLE_ENDIAN);
            ro.seek(4);
            // Unsigned 32-bit values are masked into long so that large offsets stay positive.
            start = ro.readInt() & 0xFFFFFFFFL;
            length = ro.readInt() & 0xFFFFFFFFL;
            // Skips the WMF offset and length.
            ro.skipBytes(8);
            tiffOffset = ro.readInt() & 0xFFFFFFFFL;
            tiffLength = ro.readInt() & 0xFFFFFFFFL;
        }
        // Keys must be registered before parse so the parser finds them.
        for (Enumeration e = EPSConstants.keys(); e.hasMoreElements(); ) {
            parser.register((VKey) e.nextElement());
        }
        // Listeners must be added before parse, which reports the keys as it finds them.
        parser.addParserListener(EPSConstants.IMAGE_DATA, new CommentListener(this));
        parser.addParserListener(EPSConstants.BEGIN_BINARY, new KeyListener(EPSConstants.BEGIN_BINARY));
        parser.addParserListener(EPSConstants.BEGIN_PREVIEW, new KeyListener(EPSConstants.BEGIN_PREVIEW));
        parser.addParserListener(EPSConstants.X_PACKET_BEGIN, new KeyListener(EPSConstants.X_PACKET_BEGIN));
        parser.addParserListener(EPSConstants.X_PACKET_END, new KeyListener(EPSConstants.X_PACKET_END));
        // Parses only the PostScript section, which is the whole file when there is no DOS header.
        parser.parse(ro, start, length);
        if (tiffLength > 0) {
            // The TIFF preview is added last, so its index follows every image found in the
            // PostScript.
            addImage(new TiffReader(ro.createInputChild(tiffOffset, tiffLength, RandomAccessInput.BIG_ENDIAN, false)), 0);
        }
    }

    /**
     * @return true for PostScript with DSC comments and for the DOS EPS header
     */
    public static boolean canRead(byte[] data) {
        if (data == null || data.length < DOS_SIGNATURE.length) {
            return false;
        }
        int i = 0;
        // Counts the leading bytes that match the DOS signature.
        while (i < DOS_SIGNATURE.length && data[i] == DOS_SIGNATURE[i]) {
            i++;
        }
        return i == DOS_SIGNATURE.length
                || data.length >= PS_SIGNATURE.length() && new String(data, 0, PS_SIGNATURE.length()).equals(PS_SIGNATURE);
    }

    /**
     * Listener of one key; it is told of the keys registered under that key as well.
     */
    private class KeyListener implements ParserListener {
        private VKey key;

        KeyListener(VKey key) {
            this.key = key;
        }

        public boolean gotToken(ParserEvent evt) {
            Entry entry = evt.getEntry();
            if (key == EPSConstants.X_PACKET_BEGIN) {
                // The packet runs from the start of the begin marker to the end of the end marker.
                xmpStart = entry.offset;
            } else if (key == EPSConstants.X_PACKET_END) {
                xmpEnd = entry.end;
            } else if (key == EPSConstants.BEGIN_PREVIEW) {
                ImageDataReader preview = new ImageDataReader(ro, entry.getArguments(0), entry.end);
                preview.preview = true;
                // Previews are read as hex data, encoding 2.
                addImage(preview, 2);
            } else if (entry.key != EPSConstants.BEGIN_BINARY && !imageDataEntries.isEmpty()) {
                // a line CommentListener registered: the data of the last %ImageData entry follow it
                Arguments args = ((Entry) imageDataEntries.pop()).getArguments(0);
                // The last entry found is matched first. Argument 6 gives the encoding; if it
                // isn't a number, NumberFormatException is thrown.
                addImage(new ImageDataReader(ro, args, entry.end), Integer.parseInt(args.getArgument(6)));
            }
            return true;
        }
    }

    private void addImage(AbstractImageReader reader, int encoding) {
        images.addElement(reader);
        // images and encodings share indices, and this is the only place either of them grows.
        encodings.addElement(new Integer(encoding));
    }

    private AbstractImageReader getImage(int i) {
        return (AbstractImageReader) images.elementAt(i);
    }

    private int getEncoding(int i) {
        return ((Integer) encodings.elementAt(i)).intValue();
    }

    /**
     * @return the XMP packet, null if there is none
     */
    public String getXMP() throws IOException {
        // No packet, or its end comes before its start.
        if (xmpStart < 0 || xmpEnd < xmpStart) {
            return null;
        }
        // The bytes between the two markers are decoded as UTF-8.
        byte[] packet = new byte[(int) (xmpEnd - xmpStart)];
        ro.seek(xmpStart);
        ro.readFully(packet);
        return new String(packet, "UTF-8");
    }

    public int getImageCount() {
        return images.size();
    }

    public ImageProducerAdapter getProducer0(int i) throws IOException {
        int encoding = getEncoding(i);
        // Encoding 0 is the TIFF preview; for the others the encoding is passed as the second
        // argument.
        return encoding == 0 ? getImage(i).getProducer0(0) : getImage(i).getProducer0(0, encoding);
    }

    /**
     * @param channel used for the TIFF preview only: the other images have one channel
     */
    public ImageProducerAdapter getProducer0(int i, int channel) throws IOException {
        return getEncoding(i) == 0 ? getImage(i).getProducer0(0, channel) : getProducer0(i);
    }

    public int getWidth(int i) {
        return getImage(i).getWidth(0);
    }

    public int getHeight(int i) {
        return getImage(i).getHeight(0);
    }

    public void setROI(int i, Rectangle roi) {
        // Each image has its own reader, so that reader's index is always 0.
        getImage(i).setROI(0, roi);
    }

    public Rectangle getROI(int i) {
        return getImage(i).getROI(0);
    }

    public int getChannelCount(int i) {
        return getImage(i).getChannelCount(0);
    }

    public int getAvailableChannels(int i) {
        return getImage(i).getAvailableChannels(0);
    }

    public int getOriginalChannels(int i) {
        return getImage(i).getOriginalChannels(0);
    }

    public int getPixelSize(int i) {
        return getImage(i).getPixelSize(0);
    }

    public Rational getXResolution(int i) {
        return getImage(i).getXResolution(0);
    }

    public Rational getYResolution(int i) {
        return getImage(i).getYResolution(0);
    }

    public String getResolutionUnit(int i) {
        return getImage(i).getResolutionUnit(0);
    }

    public ColorInfo getColorInfo(int i) throws IOException {
        return getImage(i).getColorInfo(0);
    }

    public int getSamplesPerPixel(int i) {
        return getImage(i).getSamplesPerPixel(0);
    }

    public int[] getBitsPerSample(int i) {
        return getImage(i).getBitsPerSample(0);
    }
}
