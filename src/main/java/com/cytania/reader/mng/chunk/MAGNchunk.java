/*
 * Decodes a chunk payload into an object ID range, an X method byte, six unsigned 16-bit values
 * (mx, my, ml, mr, mt, mb) and a Y method byte. init reads them in that fixed order and stops
 * quietly if the payload ends early, and the getters return the stored values.
 */
package com.cytania.reader.mng.chunk;

import com.cytania.reader.png.chunk.AbstractChunk;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

public class MAGNchunk extends AbstractChunk {
	public final static String NAME;
static {
char[] chars = "".toCharArray();
int length = chars.length;
for (int i = 0; i < length; i++) {
    chars[i] ^= (char)((i %5) == 0 ? 0x3f : (i %5) == 1 ? 0x7b : (i %5) == 2 ? 0x46 : (i %5) == 3 ? 0x6c : 0x77);
}
NAME= new String(chars).intern();
}

    public final static int TYPE = name2int(NAME);

    public MAGNchunk(byte[] data) {
        super(TYPE, data);
    }

    public MAGNchunk(RandomAccessInput in, long offset, int dataLength) throws IOException {
        super(TYPE, in, offset, dataLength);
    }

    /**
     * These have no initializers, so each starts at 0 and stays 0 if init does not reach it.
     */
    int xMethod, mx, my, ml, mr, mt, mb, yMethod;
    int firstObjectID, lastObjectID;

    @Override
    protected void init() {
        try {
            int ptr = 0;
            // Unsigned big-endian 16-bit values; e.g. bytes 0x01 0x02 give 258, and the masks keep
            // bytes above 0x7F from turning negative.
            firstObjectID = ((data[ptr++] & 0xff) << 8) + (data[ptr++] & 0xff);
            lastObjectID = ((data[ptr++] & 0xff) << 8) + (data[ptr++] & 0xff);
            xMethod = data[ptr++] & 0xff;
            mx = ((data[ptr++] & 0xff) << 8) + (data[ptr++] & 0xff);
            my = ((data[ptr++] & 0xff) << 8) + (data[ptr++] & 0xff);
            ml = ((data[ptr++] & 0xff) << 8) + (data[ptr++] & 0xff);
            mr = ((data[ptr++] & 0xff) << 8) + (data[ptr++] & 0xff);
            mt = ((data[ptr++] & 0xff) << 8) + (data[ptr++] & 0xff);
            mb = ((data[ptr++] & 0xff) << 8) + (data[ptr++] & 0xff);
            // A full payload is 19 bytes; with 18, every field but yMethod is set before the index
            // exception below is caught.
            yMethod = data[ptr++] & 0xff;
        } catch (ArrayIndexOutOfBoundsException e) {
            // short chunk: fields not present keep their current values
        }
    }

    public int getFirstObjectID() {
        return firstObjectID;
    }

    public int getLastObjectID() {
        return lastObjectID;
    }

    public int getxMethod() {
        return xMethod;
    }

    public int getMx() {
        return mx;
    }

    public int getMy() {
        return my;
    }

    public int getMl() {
        return ml;
    }

    public int getMr() {
        return mr;
    }

    public int getMt() {
        return mt;
    }

    public int getMb() {
        return mb;
    }

    public int getyMethod() {
        return yMethod;
    }

}
