package com.cytania.reader.png.chunk;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * The sBIT chunk indicates the original number of significant bits of the data in the PNG image.
 */
public class sBITchunk extends AbstractChunk {
    public static final String NAME = unmask(toMaskedChars(""));
    public static final int TYPE = name2int(unmask(toMaskedChars("")));

    public sBITchunk(byte[] data) {
        super(TYPE, data);
    }

    public sBITchunk(RandomAccessInput in, long offset, int length) throws IOException {
        super(TYPE, in, offset, length);
    }

    public byte[] getSignificantBits() {
        return data.clone();
    }

    // Single-character strings get their first character flipped; longer ones pass unchanged.
    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length != 1) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 0x78;
        return chars;
    }

    // XORs every character with a rolling five-value key.
    private static String unmask(char[] chars) {
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
