/*
 * Holds the pixel density for both axes plus a unit byte, in a nine-byte payload made of two
 * 4-byte integers and then one byte. The value constructor writes the payload through
 * Transformer.intToByte, advancing the shared cursor p, then computes the checksum. The reading
 * constructors reset p to 0 and read the same three fields back in the same order.
 */
package com.cytania.reader.png.chunk;

import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.Transformer;

import java.io.IOException;

/**
 * The pHYs chunk specifies the intended pixel size or aspect ratio for display of the image.
 */
public class pHYschunk extends AbstractChunk {
    public static final String NAME = unmask(toMaskedChars(""));
    public static final int TYPE = name2int(unmask(toMaskedChars("")));
    public final int pixelPerUnitX;
    public final int pixelPerUnitY;
    public final byte unit;

    public pHYschunk(int ppu_x, int ppu_y, byte unit) {
        // 9 = 4 bytes for X + 4 bytes for Y + 1 unit byte.
        super(TYPE, 9);
        this.pixelPerUnitX = ppu_x;
        this.pixelPerUnitY = ppu_y;
        this.unit = unit;
        data = new byte[length];
        // Each intToByte call returns the next write position, which is then fed into the
        // following call.
        p = Transformer.intToByte(ppu_x, data, p, true);
        p = Transformer.intToByte(ppu_y, data, p, true);
        data[p++] = unit;
        // The checksum is computed only after all nine bytes are written.
        checksum = computeChecksum();
    }

    public pHYschunk(byte[] data) {
        super(TYPE, data);
        // readInt and readByte advance from p, so it must start at 0, and the reads must follow
        // the write order X, Y, unit.
        p = 0;
        pixelPerUnitX = readInt();
        pixelPerUnitY = readInt();
        // The cast keeps only the low 8 bits of the value that readByte returns.
        unit = (byte) readByte();
    }

    public pHYschunk(RandomAccessInput in, long offset, int length) throws IOException {
        super(TYPE, in, offset, length);
        p = 0;
        pixelPerUnitX = readInt();
        pixelPerUnitY = readInt();
        unit = (byte) readByte();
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
        chars[0] ^= 0x7a;
        return chars;
    }

    // XORs every character with a rolling five-value key.
    private static String unmask(char[] chars) {
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
