/*
 * Decodes a chunk holding an object ID range, a delta flag and an X and Y location. init reads 13
 * bytes in that order, and the getters return the stored values.
 */
package com.cytania.reader.mng.chunk;

import com.cytania.reader.png.chunk.AbstractChunk;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

public class MOVEchunk extends AbstractChunk {
    public final static String NAME;
static {
char[] chars = "".toCharArray();
int length = chars.length;
for (int i = 0; i < length; i++) {
    chars[i] ^= (char)((i %5) == 0 ? 0x02 : (i %5) == 1 ? 0x39 : (i %5) == 2 ? 0x28 : (i %5) == 3 ? 0x43 : 0x21);
}
NAME= new String(chars).intern();
}
    public final static int TYPE = name2int(NAME);

    public MOVEchunk(byte[] data) {
        super(TYPE, data);
    }

    public MOVEchunk(RandomAccessInput in, long offset, int dataLength) throws IOException {
        super(TYPE, in, offset, dataLength);
    }

    @Override
    protected void init() {
        int idx = 0;
        // IDs are unsigned big-endian 16-bit values.
        firstObject = ((data[idx++] & 0xff) << 8) | (data[idx++] & 0xff);
        lastObject = ((data[idx++] & 0xff) << 8) | (data[idx++] & 0xff);
        // Any nonzero byte counts as delta.
        delta = data[idx++] != 0;
        // Signed big-endian 32-bit coordinates; e.g. bytes FF FF FF F6 give -10. Shift binds
        // tighter than |, so the unparenthesised third term still lands in bits 8 to 15.
        locationX = (data[idx++] << 24) | ((data[idx++] & 0xff) << 16) | (data[idx++] & 0xff) << 8 | (data[idx++] & 0xff);
        locationY = (data[idx++] << 24) | ((data[idx++] & 0xff) << 16) | (data[idx++] & 0xff) << 8 | (data[idx++] & 0xff);
    }

    /**
     * Set only by init; a payload shorter than 13 bytes makes init throw
     * ArrayIndexOutOfBoundsException partway through.
     */
    int firstObject;
    int lastObject;
    boolean delta;
    int locationX;
    int locationY;

    public int getFirstObject() {
        return firstObject;
    }

    public int getLastObject() {
        return lastObject;
    }

    public boolean isDelta() {
        return delta;
    }

    public int getLocationX() {
        return locationX;
    }

    public int getLocationY() {
        return locationY;
    }
}
