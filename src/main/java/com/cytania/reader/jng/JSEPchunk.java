/*
 * Represents a JNG chunk that carries no data: the writing constructor passes null data and the
 * reading constructor passes a data length of zero. The name and type code come from the static
 * initializer.
 */
package com.cytania.reader.jng;

import com.cytania.reader.png.chunk.AbstractChunk;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * JNG JSEP chunk, a separator chunk without data.<br>
 * <br>
 */
public class JSEPchunk extends AbstractChunk {
    public static final int TYPE;
    public static final String NAME;

    static {
        // the chunk name is stored XOR-encoded with a five-value key
        char[] z = "".toCharArray();
        // The key repeats every five characters, chosen by i % 5, and each character is replaced
        // by its XOR with that key.
        for (int i = 0; i < z.length; i++) {
            int key;
            switch (i % 5) {
                case (0):
                    key = 39;
                    break;
                case (1):
                    key = 62;
                    break;
                case (2):
                    key = 44;
                    break;
                case (3):
                    key = 1;
                    break;
                default:
                    key = 46;
                    break;
            }
            z[i] = (char) (z[i] ^ key);
        }
        NAME = new String(z).intern();
        // Must follow the NAME assignment, since the type code is computed from the name.
        TYPE = AbstractChunk.name2int(JSEPchunk.NAME);
    }

    public JSEPchunk() {
        super(JSEPchunk.TYPE, null);
    }

    public JSEPchunk(RandomAccessInput in, long offset) throws IOException {
        super(JSEPchunk.TYPE, in, offset, 0);
    }
}
