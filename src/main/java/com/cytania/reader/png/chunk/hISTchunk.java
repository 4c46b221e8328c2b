/*
 * Wraps a histogram chunk's payload, taken either from a byte array or from a RandomAccessInput at
 * a given offset and length, and passes it to AbstractChunk under this class's TYPE. NAME and TYPE
 * are fixed when the class loads, by running a literal through toMaskedChars and then unmask.
 */
package com.cytania.reader.png.chunk;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * Histogram chunk.
 */
public class hISTchunk extends AbstractChunk {
    public static final String NAME = unmask(toMaskedChars(""));
    public static final int TYPE = name2int(unmask(toMaskedChars("")));

    public hISTchunk(byte[] data) {
        super(TYPE, data);
    }

    public hISTchunk(RandomAccessInput in, long offset, int length) throws IOException {
        super(TYPE, in, offset, length);
    }

    // Single-character strings get their first character flipped; longer ones pass unchanged.
    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        int length;
        // The loop body runs only once: a length of 0 already returns inside it, so the loop
        // condition can never hold.
        do {
            length = chars.length;
            if (length != 1) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 6;
        return chars;
    }

    // XORs every character with a rolling five-value key.
    private static String unmask(char[] chars) {
        int i = 0;
        while (i < chars.length) {
            int key;
            // The key repeats every five characters; for example, index 7 gives 7 % 5 = 2, so key
            // 81.
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
