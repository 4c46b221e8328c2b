/*
 * Parses a clipping-boundaries chunk into an object id range, a delta flag and four signed edge
 * values. While EventSource.guardFlag is set, init also raises the shared SAVEchunk.guard counter,
 * which later BASIchunk parses read.
 */
package com.cytania.reader.mng.chunk;

import com.cytania.java.EventSource;
import com.cytania.reader.png.chunk.AbstractChunk;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * Clipping Boundaries
 */
public class CLIPchunk extends AbstractChunk {
    public static final String NAME;
    public final static int TYPE;
    int firstObject;
    int lastObject;
    boolean delta;
    int left;
    int right;
    int top;
    int bottom;

    static {
        NAME = decodeString("");
        TYPE = name2int(NAME);
    }

    public CLIPchunk(byte[] data) {
        super(TYPE, data);
    }

    public CLIPchunk(RandomAccessInput in, long offset, int length) throws IOException {
        super(TYPE, in, offset, length);
    }

    protected void init() {
        // guard holds the counter as seen on entry, and the write below stores that value plus
        // one.
        int guard = SAVEchunk.guard;
        // A null payload or one under 21 bytes leaves the fields at 0 but still reaches the
        // counter step.
        if (data != null && data.length >= 21) {
            int p = 0;
            // Object ids are unsigned 16-bit values at offsets 0 and 2, and delta is the byte at
            // offset 4.
            firstObject = (data[p++] & 0xff) << 8 | (data[p++] & 0xff);
            lastObject = (data[p++] & 0xff) << 8 | (data[p++] & 0xff);
            delta = data[p++] != 0;
            // The top byte is not masked, so it sign-extends and each edge is a signed 32-bit
            // value; FF FF FF FE gives -2. The edges sit at offsets 5, 9, 13 and 17 in the order
            // left, right, top, bottom.
            left = data[p++] << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | (data[p++] & 0xff);
            right = data[p++] << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | (data[p++] & 0xff);
            top = data[p++] << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | (data[p++] & 0xff);
            bottom = data[p++] << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | (data[p++] & 0xff);
        }
        // Each CLIP parsed while the flag is set raises the counter by one.
        if (EventSource.guardFlag) {
            guard++;
            SAVEchunk.guard = guard;
        }
    }

    public int getFirstObject() {
        return firstObject;
    }

    public int getLastObject() {
        return lastObject;
    }

    public boolean isDelta() {
        return delta;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public int getTop() {
        return top;
    }

    public int getBottom() {
        return bottom;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 79;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
