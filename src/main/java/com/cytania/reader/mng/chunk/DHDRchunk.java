/*
 * Parses a delta-image header into an object id, an image type, a delta type, a block size and a
 * block location. The delta type decides which fields follow. DELTA_TYPE_NO_CHANGE stops after
 * four bytes, DELTA_TYPE_REPLACE reads the block size but not the location, and every other value
 * reads both. Skipped fields stay zero, so callers should check getDeltaType before trusting the
 * size or location getters.
 */
package com.cytania.reader.mng.chunk;

import com.cytania.reader.png.chunk.AbstractChunk;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

public class DHDRchunk extends AbstractChunk {
    public final static String NAME;

    public final static int TYPE;

    /**
     * These are the values getImageType may return, but the byte is masked to 0 to 255, and values
     * above 2 are kept as read.
     */
    public final static int IMAGE_TYPE_UNSPECIFIED = 0;
    public final static int IMAGE_TYPE_PNG = 1;
    public final static int IMAGE_TYPE_JNG = 2;


    /**
     * Of these delta types, only DELTA_TYPE_NO_CHANGE and DELTA_TYPE_REPLACE change how many bytes
     * init reads.
     */
    public final static int DELTA_TYPE_REPLACE = 0;
    public final static int DELTA_TYPE_PIXEL_ADD = 1;
    public final static int DELTA_TYPE_ALPHA_ADD = 2;
    public final static int DELTA_TYPE_COLOR_ADD = 3;
    public final static int DELTA_TYPE_PIXEL_REPLACE = 4;
    public final static int DELTA_TYPE_ALPHA_REPLACE = 5;
    public final static int DELTA_TYPE_COLOR_REPLACE = 6;
    public final static int DELTA_TYPE_NO_CHANGE = 7;

    int objectId;
    int imageType;
    int deltaType;
    int blockWidth;
    int blockHeight;
    int locationX;
    int locationY;

    public DHDRchunk(byte[] data) {
        super(TYPE, data);
    }

    public DHDRchunk(RandomAccessInput rai, long pos, int length) throws IOException {
        super(TYPE, rai, pos, length);
    }

    protected void init() {
        int p = 0;

        // bits 0-15 : always present
        objectId = ((data[p++] & 0xff) << 8) | (data[p++] & 0xff);

        // bits 16-23 : always present(UINT_8)
        // (IMAGE_TYPE_UNSPECIFIED = 0, IMAGE_TYPE_PNG = 1, IMAGE_TYPE_JNG = 2)
        imageType = (data[p++] & 0xff);

        // bits 24-31 : always present(UINT_8)
        // (DELTA_TYPE_REPLACE = 0, DELTA_TYPE_PIXEL_ADD = 1,
        // DELTA_TYPE_ALPHA_ADD = 2, DELTA_TYPE_COLOR_ADD = 3,
        // DELTA_TYPE_PIXEL_REPLACE = 4, DELTA_TYPE_ALPHA_REPLACE = 5,
        // DELTA_TYPE_COLOR_REPLACE = 6, DELTA_TYPE_NO_CHANGE = 7)
        deltaType = (data[p++] & 0xff);

        // bits 32-63 : Delta Type != NO_CHANGE
        // (UINT_32)
        if (deltaType != DELTA_TYPE_NO_CHANGE) {
            // The payload needs at least 12 bytes to get here. Width bytes 00 00 01 00 give 256,
            // and a set top bit yields a negative int.
            blockWidth = ((data[p++] & 0xff) << 24) | ((data[p++] & 0xff) << 16) | ((data[p++] & 0xff) << 8)
                    | (data[p++] & 0xff);

            // bits 64-95 : Delta Type != NO_CHANGE
            // (UINT_32)
            blockHeight = ((data[p++] & 0xff) << 24) | ((data[p++] & 0xff) << 16) | ((data[p++] & 0xff) << 8)
                    | (data[p++] & 0xff);

            // bits 96-159 : Delta Type not REPLACE
            // (INT_32)
            if (deltaType != DELTA_TYPE_REPLACE) {
                // Any delta type other than 0 or 7 needs 20 bytes in the payload. The location is
                // signed, so bytes FF FF FF F6 give -10.
                locationX = ((data[p++] & 0xff) << 24) | ((data[p++] & 0xff) << 16) | ((data[p++] & 0xff) << 8)
                        | (data[p++] & 0xff);
                locationY = ((data[p++] & 0xff) << 24) | ((data[p++] & 0xff) << 16) | ((data[p++] & 0xff) << 8)
                        | (data[p++] & 0xff);
            }

        }
    }

    public int getObjectId() {
        return objectId;
    }

    public int getImageType() {
        return imageType;
    }

    public int getDeltaType() {
        return deltaType;
    }

    public int getBlockWidth() {
        return blockWidth;
    }

    public int getBlockHeight() {
        return blockHeight;
    }

    public int getLocationX() {
        return locationX;
    }

    public int getLocationY() {
        return locationY;
    }

    static {
        // decode the chunk name
        char[] chars = "".toCharArray();
        int length = chars.length;
        int key = 0;
        int idx = 0;
        for (; idx < length;) {
            switch (idx % 5) {
            case 0:
                key = 114;
                break;
            case 1:
                key = 106;
                break;
            case 2:
                key = 33;
                break;
            case 3:
                key = 107;
                break;
            default:
                key = 93;
            }
            chars[idx] = (char) (chars[idx] ^ key);
            if (++idx >= length) {
                break;
            }
        }
        NAME = new String(chars).intern();
        // NAME is interned before name2int turns it into the TYPE value the constructors pass up.
        TYPE = name2int(NAME);
    }

}
