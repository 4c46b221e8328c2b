/*
 * Wraps a comment segment as an encoding code plus raw bytes. It is built directly from data for
 * writing or parsed from a stream offset by readMarker, and writeMarker0 emits the same layout.
 */
package com.cytania.reader.jp2.marker;

import com.cytania.reader.marker.Marker;
import com.cytania.uio.RandomAccessInput;

import java.io.DataOutput;
import java.io.IOException;

public class COMMarker extends Marker {
    public static final String NAME = decode("");
    /**
     * The building constructor stores 0 for binary content and 1 for everything else; isBinary
     * tests only for 0.
     */
    int encoding;
    byte[] data;

    /** Reverses the XOR scrambling of string constants. */
    private static String decode(String scrambled) {
        char[] chars = scrambled.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }

    public COMMarker(boolean binary, byte[] data) {
        tag = 0x64;
        encoding = binary ? 0 : 1;
        // Two bytes of length field and two of encoding precede the data, so 10 data bytes give a
        // length of 14.
        length = data.length + 4;
        this.data = data;
    }

    public COMMarker(RandomAccessInput ro, long offset) throws IOException {
        super(ro, offset);
    }

    public void readMarker() throws IOException {
        // Skips the two marker bytes and the two length bytes to land on the encoding field.
        ro.seek(offset + 4);
        encoding = ro.readShort();
        int dataLength = length - 4;
        // A length below 4 cannot hold the length and encoding fields and would give a negative
        // array size, so it is rejected.
        if (dataLength < 0) {
            throw new IOException("Invalid COM marker length: " + length);
        }
        data = new byte[dataLength];
        ro.readFully(data);
    }

    protected void writeMarker0(DataOutput dp) throws IOException {
        dp.write(0xff);
        dp.write(0x64);
        dp.writeShort(length);
        dp.writeShort(encoding);
        dp.write(data);
    }

    public boolean isBinary() {
        return (encoding == 0);
    }

    public String getName() {
        return NAME;
    }
}
