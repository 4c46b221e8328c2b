/*
 * Represents a JNG chunk type whose name and numeric type code are fixed once in the static
 * initializer. Construction is passed to AbstractChunk, either from a byte array for writing or
 * from a span of a RandomAccessInput for reading.
 */
package com.cytania.reader.jng;

import com.cytania.reader.png.chunk.AbstractChunk;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * JNG JDAA chunk, holding JPEG data of the alpha channel.<br>
 * <br>
 */
public class JDAAchunk extends AbstractChunk {
    public static final int TYPE;
    public static final String NAME;

    static {
        // the chunk name is stored XOR-encoded with a five-value key
        char[] z = "".toCharArray();
        // Each character is XORed with the key picked by its index modulo 5, so positions 0 and 5
        // share a key; applying the same XOR again restores the input.
        for (int i = 0; i < z.length; i++) {
            int key;
            switch (i % 5) {
                case (0):
                    key = 98;
                    break;
                case (1):
                    key = 96;
                    break;
                case (2):
                    key = 124;
                    break;
                case (3):
                    key = 47;
                    break;
                default:
                    key = 74;
                    break;
            }
            z[i] = (char) (z[i] ^ key);
        }
        NAME = new String(z).intern();
        // TYPE is derived from NAME, so it has to be assigned after NAME is set.
        TYPE = AbstractChunk.name2int(JDAAchunk.NAME);
    }

    /**
     * Constructs a chunk for writing.
     */
    public JDAAchunk(byte[] data) {
        super(JDAAchunk.TYPE, data);
    }

    public JDAAchunk(RandomAccessInput in, long offset,
                     int dataLength) throws IOException {
        super(JDAAchunk.TYPE, in, offset, dataLength);
    }

    @Override
    public boolean cacheData() {
        return false;
    }
}
