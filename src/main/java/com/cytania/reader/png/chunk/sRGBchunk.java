/*
 * Holds a one-byte rendering intent, which the four constants name as values 0 to 3. The int
 * constructor stores the intent as the single payload byte; the reading constructor reads exactly
 * one byte at the given offset.
 */
package com.cytania.reader.png.chunk;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * sRGB chunk; carries the rendering intent of the image.
 */
public class sRGBchunk extends AbstractChunk {
    public static final String NAME = unmask(toMaskedChars(""));
    public static final int TYPE = name2int(unmask(toMaskedChars("")));
    public static final int PERCEPTUAL = 0;
    public static final int RELATIVE_COLORIMETRIC = 1;
    public static final int SATURATION = 2;
    public static final int ABSOLUTE_COLORIMETRIC = 3;
    public final int renderingIntent;

    public sRGBchunk(int intent) {
        // The cast keeps only the low 8 bits; for example, an intent of 257 becomes 1.
        super(TYPE, new byte[]{(byte) intent});
        // This reads the signed byte back, so 200 would come out as -56, whereas the reading
        // constructor masks to 0–255.
        renderingIntent = data[0];
    }

    public sRGBchunk(RandomAccessInput in, long offset) throws IOException {
        super(TYPE, in, offset, 1);
        // Masking with 0xff keeps the result in 0–255.
        renderingIntent = data[0] & 0xff;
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
        // Only a single-character input reaches this flip, here with 0x7b.
        chars[0] ^= 0x7b;
        return chars;
    }

    // XORs every character with a rolling five-value key.
    private static String unmask(char[] chars) {
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                // The keys cycle by i % 5; for example, index 5 wraps back to key 18.
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
