/*
 * Parses a payload of consecutive big-endian 16-bit object ids into an array that the getters
 * expose by index. An empty payload yields no ids, and isEmpty reports this by checking the raw
 * data length.
 */
package com.cytania.reader.mng.chunk;

import com.cytania.reader.png.chunk.AbstractChunk;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

public class DISCchunk extends AbstractChunk {
    public final static String NAME;
    public final static int TYPE;
    int[] objectIds;

    public DISCchunk(byte[] data) {
        super(TYPE, data);
    }

    public DISCchunk(RandomAccessInput rai, long pos, int length) throws IOException {
        super(TYPE, rai, pos, length);
    }

    protected void init() {
        // Integer division drops an odd trailing byte, so 5 bytes yield 2 ids, and the last byte
        // is never read.
        objectIds = new int[data.length / 2];
        for (int i = 0, p = 0; i < objectIds.length; i++) {
            // Masking keeps each byte unsigned, so ids range from 0 to 65535; for example, bytes
            // 0x00 0x07 give 7.
            int id = ((data[p++] & 0xff) << 8);
            id += ((data[p++] & 0xff));
            objectIds[i] = id;
        }
    }

    public boolean isEmpty() {
        return data.length == 0;
    }

    /**
     * idx must lie from 0 to getObjectCount() minus one, or the array access throws.
     */
    public int getObjectId(int idx) {
        return objectIds[idx];
    }

    public int getObjectCount() {
        return objectIds.length;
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
                key = 102;
                break;
            case 1:
                key = 48;
                break;
            case 2:
                key = 14;
                break;
            case 3:
                key = 5;
                break;
            default:
                key = 37;
            }
            chars[idx] = (char) (chars[idx] ^ key);
            if (++idx >= length) {
                break;
            }
        }
        NAME = new String(chars).intern();
        TYPE = name2int(NAME);
    }
}
