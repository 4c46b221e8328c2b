/*
 * Parses a background-color chunk payload into three 16-bit color values, optional flags and an
 * image id, all exposed through plain getters.
 */
package com.cytania.reader.mng.chunk;

import com.cytania.reader.png.chunk.AbstractChunk;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * Color to use in restoring a cleared region (up to 10 bytes)
 */
public class BACKchunk extends AbstractChunk {
    public static final String NAME;
    public final static int TYPE;
    int red;
    int green;
    int blue;
    boolean mandatory;
    int imageId;
    boolean imageTiled;

    static {
        // TYPE is derived from NAME by name2int, so NAME must be assigned first in this block.
        NAME = decodeString("");
        TYPE = name2int(NAME);
    }

    public BACKchunk(byte[] data) {
        super(TYPE, data);
    }

    public BACKchunk(RandomAccessInput in, long offset, int length) throws IOException {
        super(TYPE, in, offset, length);
    }

    /**
     * A null payload or one under 6 bytes leaves every field at 0 or false. Each color is two
     * big-endian unsigned bytes, so 0x12 0x34 gives 4660. The trailing fields depend on length:
     * mandatory needs 7 bytes, imageId needs 9, and imageTiled needs exactly 10, so an 8-byte
     * payload sets mandatory but leaves imageId 0.
     */
    protected void init() {
        if (data == null || data.length < 6) {
            return;
        }
        int p = 0;
        red = (data[p++] & 0xff) << 8 | (data[p++] & 0xff);
        green = (data[p++] & 0xff) << 8 | (data[p++] & 0xff);
        blue = (data[p++] & 0xff) << 8 | (data[p++] & 0xff);
        if (data.length >= 7) {
            mandatory = data[p++] != 0;
        }
        if (data.length >= 9) {
            imageId = (data[p++] & 0xff) << 8 | (data[p++] & 0xff);
        }
        if (data.length == 10) {
            imageTiled = data[p++] != 0;
        }
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public int getImageId() {
        return imageId;
    }

    public boolean isImageTiled() {
        return imageTiled;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 65;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
