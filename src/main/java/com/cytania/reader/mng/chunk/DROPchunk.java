/*
 * Treats the payload as a packed list of four-byte chunk names and reads them straight from the
 * data on each call. getCount reports how many whole names fit. getChunkName copies the name at an
 * index into a new array, so callers may change the result freely.
 */
package com.cytania.reader.mng.chunk;

import com.cytania.reader.png.chunk.AbstractChunk;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

public class DROPchunk extends AbstractChunk {
    public final static String NAME;
    public final static int TYPE;


    public DROPchunk(byte[] data) {
        super(TYPE, data);
    }

    public DROPchunk(RandomAccessInput rai, long pos, int length) throws IOException {
        super(TYPE, rai, pos, length);
    }

    public int getCount() {
        // Shifting right by 2 divides by four, so a 10-byte payload reports 2 names, and its last
        // 2 bytes are never read.
        return data.length >> 2;
    }

    public byte[] getChunkName(int idx) {
        byte[] name = new byte[4];
        // Name idx starts at byte idx times 4, so index 2 reads bytes 8 to 11. An idx at or beyond
        // getCount() reads past the end and throws.
        int p = idx << 2;
        for (int i = 0; i < name.length; i++) {
            name[i] = data[p + i];
        }
        return name;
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
                key = 107;
                break;
            case 1:
                key = 56;
                break;
            case 2:
                key = 117;
                break;
            case 3:
                key = 4;
                break;
            default:
                key = 58;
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
