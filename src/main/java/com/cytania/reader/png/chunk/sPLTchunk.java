/*
 * Reads a suggested-palette chunk: a palette name ended by a zero byte, a sample-depth byte, then
 * a run of fixed-size entries. The constructors record the name, the depth and dataOffset, where
 * the entries begin, and every getter locates entry n from that offset. With depth 8 an entry is 6
 * bytes, one each for red, green, blue and alpha plus a two-byte frequency; any other depth is
 * treated as 10 bytes of two-byte values. Two-byte values are combined high byte first.
 */
package com.cytania.reader.png.chunk;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * Suggested palette.
 */
public class sPLTchunk extends AbstractChunk {
    public static final String NAME = unmask(toMaskedChars(""));
    public static final int TYPE = name2int(unmask(toMaskedChars("")));
    public final String paletteName;
    public final int sampleDepth;
    final int dataOffset;

    public sPLTchunk(byte[] data) {
        super(TYPE, data);
        // The whole payload is decoded with the default charset, and the name is taken as its
        // prefix.
        String s = new String(data);
        int i = getNameLength();
        paletteName = s.substring(0, i);
        // The depth byte follows the zero byte that ends the name.
        sampleDepth = data[i + 1];
        // Entries start after the name, its zero byte and the depth byte.
        dataOffset = i + 2;
    }

    public sPLTchunk(RandomAccessInput in, long offset, int length) throws IOException {
        super(TYPE, in, offset, length);
        String s = new String(data);
        int i = getNameLength();
        paletteName = s.substring(0, i);
        sampleDepth = data[i + 1];
        dataOffset = i + 2;
    }

    public int getRed(int n) {
        if(sampleDepth == 8) {
            // For example, with depth 8, entry 2 has its red byte at dataOffset + 12.
            return data[dataOffset + n * 6] & 0xff;
        } else {
            // For example, entry 2 starts at offset 20; bytes 0x12 and 0x34 there give 0x1234 =
            // 4660.
            int offset = n * 10;
            return ((data[dataOffset + offset] & 0xff) << 8) + (data[dataOffset + offset + 1] & 0xff);
        }
    }

    public int getGreen(int n) {
        if(sampleDepth == 8) {
            return data[dataOffset + n * 6 + 1] & 0xff;
        } else {
            int offset = n * 10 + 2;
            return ((data[dataOffset + offset] & 0xff) << 8) + (data[dataOffset + offset + 1] & 0xff);
        }
    }

    public int getBlue(int n) {
        if(sampleDepth == 8) {
            return data[dataOffset + n * 6 + 2] & 0xff;
        } else {
            int offset = n * 10 + 4;
            return ((data[dataOffset + offset] & 0xff) << 8) + (data[dataOffset + offset + 1] & 0xff);
        }
    }

    public int getAlpha(int n) {
        if(sampleDepth == 8) {
            return data[dataOffset + n * 6 + 3] & 0xff;
        } else {
            int offset = n * 10 + 6;
            return ((data[dataOffset + offset] & 0xff) << 8) + (data[dataOffset + offset + 1] & 0xff);
        }
    }

    public int getFrequency(int n) {
        if(sampleDepth == 8) {
            // Frequency stays two bytes even at depth 8, placed after the four one-byte samples.
            int offset = n * 6 + 4;
            return ((data[dataOffset + offset] & 0xff) << 8) + (data[dataOffset + offset + 1] & 0xff);
        } else {
            // At this depth, frequency follows four two-byte samples, at +8 within the 10-byte
            // entry.
            int offset = n * 10 + 8;
            return ((data[dataOffset + offset] & 0xff) << 8) + (data[dataOffset + offset + 1] & 0xff);
        }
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
        chars[0] ^= 0x61;
        return chars;
    }

    // XORs every character with a rolling five-value key.
    private static String unmask(char[] chars) {
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 97;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
