package com.cytania.reader.tga;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * The 18-byte TARGA header, followed by the image ID and the colour map.
 */
public class TargaHeader {
    public int dataTypeCode;
    public int bitsPerPixel;
    public int width;
    public int height;
    public int colorMapDepth;
    /**
     * bits 0-3: alpha bits, bit 5: top-left origin
     */
    public int imageDescriptor;
    public long imageDataOffset;
    /**
     * the colour map entries as stored, null if there is none
     */
    public byte[] colorMap;

    public TargaHeader(RandomAccessInput in) throws IOException {
        in.seek(0);
        int idLength = in.readUnsignedByte();
        int colorMapType = in.readUnsignedByte();
        dataTypeCode = in.readUnsignedByte();
        in.readUnsignedShort(); // first colour map entry
        int colorMapLength = in.readUnsignedShort();
        colorMapDepth = in.readUnsignedByte();
        in.readUnsignedShort(); // x origin
        in.readUnsignedShort(); // y origin
        width = in.readUnsignedShort();
        height = in.readUnsignedShort();
        bitsPerPixel = in.readUnsignedByte();
        imageDescriptor = in.readUnsignedByte();
        // Skips the image ID; its length is the first header byte.
        in.seek(18 + idLength);
        // With any other map type, colorMap stays null.
        if (colorMapType == 1) {
            // Each entry takes whole bytes: 256 entries of 15 bits take 256 * 2 = 512 bytes.
            colorMap = new byte[colorMapLength * ((colorMapDepth + 7) / 8)];
            in.readFully(colorMap);
        }
        // Image data follow the colour map, or the ID if there is no map.
        imageDataOffset = in.getFilePointer();
    }

    /**
     * @return true if b starts with a plausible header of a colour-mapped, true-colour or grey image
     */
    public static boolean isTargaHeader(byte[] b) {
        // The colour map type must be 0 or 1.
        if (b == null || b.length < 18 || (b[1] & 0xFE) != 0) {
            return false;
        }
        // Types 1 to 3 are uncompressed, 9 to 11 run-length coded.
        switch (b[2]) {
            case 1:
            case 2:
            case 3:
            case 9:
            case 10:
            case 11:
                break;
            default:
                return false;
        }
        // Only pixel depths 8, 16, 24 and 32 pass.
        switch (b[16]) {
            case 8:
            case 16:
            case 24:
            case 32:
                break;
            default:
                return false;
        }
        // width and height, little-endian, not 0
        return (b[12] | b[13]) != 0 && (b[14] | b[15]) != 0;
    }
}
