/*
 * Represents a JNG chunk type whose name and numeric code are set up in the static initializer.
 * Its two constructors pass either a byte array or an input span with offset and length to
 * AbstractChunk.
 */
package com.cytania.reader.jng;

import com.cytania.reader.png.chunk.AbstractChunk;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * JNG JDAT chunk, holding JPEG image data.<br>
 * <br>
 */
public class JDATchunk extends AbstractChunk {
    public static final int TYPE;
    public static final String NAME;

    static {
        // the chunk name is stored XOR-encoded with a five-value key
        char[] z = "".toCharArray();
        // The key cycles with i % 5 across five values, and XORing a character twice with the same
        // key yields the character back.
        for (int i = 0; i < z.length; i++) {
            int key;
            switch (i % 5) {
                case (0):
                    key = 55;
                    break;
                case (1):
                    key = 26;
                    break;
                case (2):
                    key = 64;
                    break;
                case (3):
                    key = 74;
                    break;
                default:
                    key = 35;
                    break;
            }
            z[i] = (char) (z[i] ^ key);
        }
        NAME = new String(z).intern();
        // Computed from the interned NAME, which must already be set.
        TYPE = AbstractChunk.name2int(JDATchunk.NAME);
    }

    /**
     * Constructs a chunk for writing.
     */
    public JDATchunk(byte[] data) {
        super(JDATchunk.TYPE, data);
    }

    public JDATchunk(RandomAccessInput in, long offset,
                     int dataLength) throws IOException {
        super(JDATchunk.TYPE, in, offset, dataLength);
    }

    /**
     * Answers false unconditionally, overriding the base class's cacheData for this chunk type.
     */
    @Override
    public boolean cacheData() {
        return false;
    }
}
