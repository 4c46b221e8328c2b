/*
 * Carries an index byte followed by an opaque block of bytes. It is built from caller data or read
 * from the stream, and writeMarker0 writes it back in the same order.
 */
package com.cytania.reader.jp2.marker;

import com.cytania.reader.marker.Marker;
import com.cytania.uio.RandomAccessInput;

import java.io.DataOutput;
import java.io.IOException;

public class PLMMarker extends Marker {
    public static final String NAME = decode("");
    int index;
    byte[] data;

    /** Reverses the XOR scrambling of string constants. */
    private static String decode(String scrambled) {
        char[] chars = scrambled.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }

    public PLMMarker(int index, byte[] data) {
        // The length covers the two-byte length field and the index byte before the data, so 7
        // data bytes give 10.
        super(0x57, data.length + 3);
        this.index = index;
        this.data = data;
    }

    public PLMMarker(RandomAccessInput ro, long offset) throws IOException {
        super(ro, offset);
    }

    /**
     * Reads from the current position of ro without seeking, taking the index first and then
     * length - 3 data bytes.
     */
    public void readMarker() throws IOException {
        index = ro.read();
        int dataLength = getLength() - 3;
        // A length under 3 would give a negative array size, so it is rejected with an
        // IOException.
        if (dataLength < 0) {
            throw new IOException("Invalid PLM marker length: " + getLength());
        }
        data = new byte[dataLength];
        ro.readFully(data);
    }

    protected void writeMarker0(DataOutput dp) throws IOException {
        dp.write(0xff);
        dp.write(0x57);
        dp.writeShort(getLength());
        // DataOutput.write(int) emits only the low eight bits of index.
        dp.write(index);
        dp.write(data);
    }

    public int getIndex() {
        return index;
    }

    /**
     * Returns the stored array itself, so changes made by the caller alter what writeMarker0
     * emits.
     */
    public byte[] getData() {
        return data;
    }

    public String getName() {
        return NAME;
    }
}
