/*
 * Reads and writes a JPEG APP2 segment holding one chunk of an ICC profile, which may be spread
 * over several such segments identified by a sequence number and a total count. readMarker fills
 * the header, both counters and the raw chunk from the stream at offset. writeMarker0 emits the
 * same layout using the constant signature. isICCApp2 tests a raw byte buffer for this layout
 * before a marker is built.
 */
package com.cytania.reader.marker;

import com.cytania.uio.RandomAccessInput;

import java.io.DataOutput;
import java.io.IOException;

/**
 * ICC application segment APP2
 *  JPEG APP2 Marker: Adobe Color Profile
 */
public class ICCApp2 extends Marker {

    /**
     * "ICC_PROFILE" followed by 0
     */
    static final byte[] signature = {73, 67, 67, 95, 80, 82, 79, 70, 73, 76, 69, 0};

    /**
     * Holds the 12 bytes read where the signature is expected; writeMarker0 writes signature
     * rather than these bytes.
     */
    byte[] header = new byte[12];
    byte markerSequenceNumber;

    /**
     * number of ICC APP2 segments in this jpeg
     */
    byte markerCount;

    byte[] data;

    public static final String NAME = decode("");

    public ICCApp2(RandomAccessInput inputStream, long offset) throws IOException {
        super(inputStream, offset);
    }

    public void readMarker() throws IOException {
        ro.seek(offset + 4);
        ro.readFully(header);
        markerSequenceNumber = ro.readByte();
        markerCount = ro.readByte();

        // The length field counts itself but not the marker bytes, so the chunk is length minus 2,
        // the 12 signature bytes and the two counter bytes. A length of 1000 gives 984 data bytes,
        // and any length under 16 is rejected before allocating.
        int dataLength = getLength() - 2 - signature.length - 1 - 1;
        if (dataLength < 0) {
            throw new IOException("Invalid APP2 segment length: " + getLength());
        }
        data = new byte[dataLength];
        ro.readFully(data);
    }

    protected void writeMarker0(DataOutput out) throws IOException {
        out.write(255);
        out.write(226);// tag
        out.writeShort(getLength());

        for (int i = 0; i < signature.length; i++) {
            out.writeByte(signature[i]);
        }
        out.writeByte(markerSequenceNumber);
        out.writeByte(markerCount);
        out.write(data);
    }

    public static boolean isICCApp2(byte[] src) {
        // src must hold at least 16 bytes: the marker, the length and the 12-byte signature
        // starting at index 4.
        if (((src[0] & 0xFF) == 0xFF) && ((src[1] & 0xFF) == 226)) {
            for (int i = 0; i < signature.length; i++) {
                if (src[4 + i] != signature[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public String getName() {
        return NAME;
    }

    public int getMarkerSequenceNumber() {
        // Masked so the signed byte is returned in the range 0 to 255.
        return markerSequenceNumber & 0XFF;
    }

    public int getMarkerCount() {
        return markerCount & 0XFF;
    }

    public byte[] getData() {
        // Returns the field array itself, so changes a caller makes show up in later writes.
        return data;
    }

    // strings are stored XOR-scrambled with a 5-byte key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
