/*
 * Works out how many bytes of palette or bitfield masks a BMP info header implies, and reads
 * exactly that many bytes. The File overload opens a little-endian input, delegates to the stream
 * overload and closes the input in finally, even when reading throws. The stream overload sizes
 * the array with getColorTableLength, then seeks and reads.
 */
package com.cytania.reader.bmp;

import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.UIOStreamBuilder;
import com.cytania.uio.io.IOutils;

import java.io.File;
import java.io.IOException;

class BmpColorTable {
    /**
     * Equals 14 + 40, the byte just after the 14-byte file header and a 40-byte info header; used
     * as the mask position whenever compression is 3.
     */
    public static final int COLOR_TABLE_OFFSET = 0x36;

    private static String errorMessage;

    // XOR-decodes the message string
    static {
        {
            char[] buf = "".toCharArray();
            int i = 0;
            if (buf.length > 0) do {
                char ch = buf[i];
                int key;
                switch (i % 5) {
                    case 0: key = 50; break;
                    case 1: key = 64; break;
                    case 2: key = 17; break;
                    case 3: key = 102; break;
                    default: key = 12;
                }
                buf[i] = (char) (ch ^ key);
                i++;
            } while (i < buf.length);
            String s = new String(buf).intern();
            errorMessage = s;
        }
    }

    public static byte[] createTabelle(BitmapInfoHeader ih, File f) throws IOException {
        byte[] colorTable;
        RandomAccessInput input = new UIOStreamBuilder(f).setByteOrder(RandomAccessInput.LITTLE_ENDIAN).create();
        try {
            colorTable = createTabelle(ih, input);
        } finally {
            IOutils.closeStream(input);
        }
        return colorTable;
    }

    /**
     * Returns a byte count, not an entry count. 16- and 32-bit headers with compression 3 give 12;
     * otherwise they fall through to the 24-bit case and give 0. 2 << bitCount - 1 parses as 2 <<
     * (bitCount - 1), i.e. 2^bitCount: 8 bits with entryLength 4 give 256 * 4 = 1024, or 16 * 4 =
     * 64 when colorsUsed is 16. Any other bit count throws.
     */
    public static int getColorTableLength(BitmapInfoHeader infoHeader) {
        int entryLength = infoHeader.entryLength;
        switch (infoHeader.bitCount) {
            case 32:
            case 16:
                // bitfields compression: three 4-byte masks
                if (infoHeader.compression == 3) {
                    return 12;
                }
            case 24:
                return 0;
            case 1:
                return 2 * entryLength;
            case 4:
            case 8:
                if (infoHeader.colorsUsed > 0) {
                    // a palette never holds more than 2^bitCount entries
                    return Math.min(infoHeader.colorsUsed, 2 << infoHeader.bitCount - 1) * entryLength;
                } else {
                    return (2 << infoHeader.bitCount - 1) * entryLength;
                }
        }
        throw new IllegalArgumentException(new StringBuffer(errorMessage).append(infoHeader.bitCount).toString());
    }

    public static byte[] createTabelle(BitmapInfoHeader ih, RandomAccessInput io) throws IOException {
        int length = getColorTableLength(ih);
        byte[] colorTable = new byte[length];
        if (colorTable.length > 0) {
            // With masks the position is fixed; otherwise the table follows the 14-byte file
            // header and the ih.size-byte info header. Nothing is read when the length is 0.
            io.seek(ih.compression == 3 ? COLOR_TABLE_OFFSET : 14 + ih.size);
            io.readFully(colorTable);
        }
        return colorTable;
    }
}
