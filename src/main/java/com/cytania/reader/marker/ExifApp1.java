/*
 * Reads, builds and writes a JPEG APP1 segment that carries Exif data as an embedded TIFF
 * structure. readMarker checks the Exif signature, opens a sub-stream over the TIFF part and hands
 * it to a TiffReader. The IFD constructor instead builds a big-endian TiffReader over the given
 * IFDs and sizes the segment with calculateLength. Both paths wrap IFD 0 as the main image, and
 * IFD 1 when present as the thumbnail, in an EXIF object that writeMarker0 later serializes. The
 * IFD and thumbnail accessors delegate to the TiffReader, so readMarker or the IFD constructor
 * must have run first.
 */
package com.cytania.reader.marker;

import com.cytania.reader.tiff.EXIF;
import com.cytania.reader.tiff.ImageFileDirectory;
import com.cytania.reader.tiff.TiffImageFileHeader;
import com.cytania.reader.tiff.TiffReader;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.UIOStreamBuilder;
import com.cytania.uio.io.IOutils;

import java.awt.image.ImageProducer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;

/**
 * Application Segment
 *  JPEG APP1 Marker: Exif
 */
public class ExifApp1 extends Marker {
    /**
     * Exif signature
     */
    static final byte[] signature = new byte[]{'E', 'x', 'i', 'f', 0};
    /**
     * Exif header
     */
    byte[] exifHeader;

    /**
     * Byte that follows the signature: readMarker stores it and writeMarker0 writes it back
     * unchanged, while the IFD constructor leaves it at zero.
     */
    byte padding;

    public static final String NAME = decode("");

    /**
     * Distance from the marker start to the TIFF header: 2 marker bytes, 2 length bytes, 4 bytes
     * for "Exif" and 2 for the terminating zero and the padding byte, 10 in total.
     */
    public static long OFFSET = 2 + 2 + 4 + 2;
    TiffReader tiffReader;
    EXIF exif;

    public ExifApp1(ImageFileDirectory[] ifds) {
        super(0xE1, calculateLength(ifds));
        tiffReader = new TiffReader(new TiffImageFileHeader(RandomAccessInput.BIG_ENDIAN), ifds);

        // With fewer than two IFDs the thumbnail stays null, and with none the main image is null
        // too.
        int ifdCount = tiffReader.getIFDCount();
        ImageFileDirectory mainImage = null, thumbnailImage = null;
        if (ifdCount > 0) {
            mainImage = tiffReader.getIFD(0);
        }
        if (ifdCount > 1) {
            thumbnailImage = tiffReader.getIFD(1);
        }
        exif = new EXIF(mainImage, thumbnailImage);
    }

    /**
     * Gives the value stored in the length field: 8 bytes of TIFF header, each IFD's length, 2 for
     * the length field itself, the 5 signature bytes and the padding byte. For two IFDs of 100 and
     * 50 bytes this is 8 + 150 + 2 + 5 + 1 = 166.
     */
    static int calculateLength(ImageFileDirectory[] ifds) {
        int len = 8;
        for (int i = 0; i < ifds.length; i++) {
            len += ifds[i].length();
        }
        return len + 2 + signature.length + 1;
    }

    public ExifApp1(File f) throws IOException {
        this(new UIOStreamBuilder(f).create());
    }

    public ExifApp1(byte[] data) throws IOException {
        this(new UIOStreamBuilder(data).create());
    }

    public ExifApp1(RandomAccessInput stream) throws IOException {
        // Takes the marker start from the stream's current position, so the stream must sit on the
        // first marker byte.
        this(stream, stream.getFilePointer());
    }

    public ExifApp1(RandomAccessInput inputStream, long offset) throws IOException {
        super(inputStream, offset);
    }

    public void readMarker() throws IOException {
        int oldByteOrder = ro.getByteOrder();
        // Skips the two marker bytes and the two length bytes to reach the signature.
        ro.seek(offset + 4);
        exifHeader = new byte[signature.length];
        ro.readFully(exifHeader);
        padding = ro.readByte();

        if (!isExif()) {
            // Puts the stream back at the marker start before the exception is thrown.
            ro.seek(offset);
            throw new IOException(message);
        }

        // The sub-stream starts OFFSET bytes after the marker, at the TIFF header, and is limited
        // to length bytes.
        UIOStreamBuilder uib = new UIOStreamBuilder(ro).setStart(offset + OFFSET).setLength(length);
        RandomAccessInput bis = uib.create();
        tiffReader = new TiffReader(bis);

        // Restores the byte order saved on entry once the TIFF stream has been set up over ro.
        ro.setByteOrder(oldByteOrder);

        ImageFileDirectory mainImage = null, thumbnailImage = null;
        // IFD 0 becomes the main image, and IFD 1 is used as the thumbnail only when a second IFD
        // exists.
        mainImage = tiffReader.getIFD(0);
        if (tiffReader.getIFDCount() > 1) {
            thumbnailImage = tiffReader.getIFD(1);
        }
        exif = new EXIF(mainImage, thumbnailImage);
    }

    public void close() {
        super.close();
        tiffReader.close();
    }

    protected void writeMarker0(DataOutput out) throws IOException {
        out.write(255);// start marker
        out.write(225);// tag

        out.writeShort(length);
        out.write(signature);// signature
        out.write(padding);// padding
        // The value returned by exif.write is taken as the number of TIFF bytes written.
        long tiffEnd = exif.write(out);// tiff

        // exifEnd adds 6 for the signature and padding byte and 2 for the length field, so it can
        // be compared with length. With length 166 and 150 TIFF bytes, exifEnd is 158 and 8 zero
        // bytes are appended.
        long exifEnd = tiffEnd + (signature.length + 1);
        exifEnd += 2;

        // fill the rest of the segment with zeros
        long gap;
        if ((gap = length - exifEnd) > 0) {
            out.write(new byte[(int) gap]);
        }
    }

    /**
     * Unlike the protected isExif, this also requires the tag to be 0xE1. It reads exifHeader, so
     * it only applies after readMarker.
     */
    public boolean isEXIF() {
        if (tag != 0xE1) {
            return false;
        }
        for (int i = 0; i < exifHeader.length; i++) {
            if (exifHeader[i] != signature[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * checks if src contains EXIF section. Check of the signature starts with 4-th byte!
     * @return true if src starts with an APP1 marker followed by the Exif signature
     */
    public static boolean isExif(byte[] src) {
        // -1 and -31 are the signed byte values of 0xFF and 0xE1. src must hold at least 9 bytes:
        // 2 marker, 2 length and 5 signature bytes.
        if (src[0] != -1 || src[1] != -31) {
            return false;
        }
        for (int i = 0; i < signature.length; i++) {
            if (src[4 + i] != signature[i]) {
                return false;
            }
        }
        return true;
    }

    protected final boolean isExif() {
        for (int i = 0; i < signature.length; i++) {
            if (exifHeader[i] != signature[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the segment right after the FF D8 start-of-image bytes is examined, so an Exif APP1
     * that follows another segment gives false. Read errors are printed and reported as false, and
     * the stream is closed in every case.
     */
    public static boolean isExif(File f) {
        RandomAccessInput ro = null;
        try {
            ro = new UIOStreamBuilder(f).setByteOrder(RandomAccessInput.BIG_ENDIAN).create();
            int tag = ro.read() & 0xFF;
            if (tag == 255 && (ro.read() & 0xFF) == 216) {
                // These 12 bytes cover the APP1 marker, the length and the signature that
                // isExif(byte[]) inspects.
                byte[] data = new byte[12];
                ro.readFully(data);
                if (((data[0] & 0xFF) == 255) && ((data[1] & 0xFF) == 225)) {
                    return isExif(data);
                }
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOutils.closeStream(ro);
        }
        return false;
    }

    public void debug2() {
        tiffReader.debug();
    }

    public boolean hasThumbnail() {
        // Counts the embedded JPEG images found by the TiffReader, not the IFDs.
        return tiffReader.getJpegCount() > 0;
    }

    public ImageProducer getThumbnailSource() {
        // Always uses the first embedded JPEG, so hasThumbnail should be checked first.
        return tiffReader.getJpegReader(0).getProducer(0);
    }

    /**
     * Extract thumbnail from this marker
     *
     * @return thumbnail as byte array
     */
    public byte[] extractThumbnail() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Returns null, not an empty array, when saveJPEG reports failure.
        if (tiffReader.saveJPEG(0, baos)) {
            return baos.toByteArray();
        }
        return null;
    }

    public int getIfdCount() {
        return tiffReader.getIFDCount();
    }

    public ImageFileDirectory getIFD(int index) {
        return tiffReader.getIFD(index);
    }

    public String getName() {
        return NAME;
    }

    public EXIF getExif() {
        return exif;
    }

    private static String message = decode("");

    // strings are stored XOR-scrambled with a 5-byte key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
