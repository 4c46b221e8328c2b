/*
 * Holds one horizontal and one vertical 16-bit offset per component, stored as two parallel arrays
 * indexed by component. The building constructor derives the segment length from the array size,
 * and readMarker derives the array size back from the length, so the two stay in step across a
 * write and a read.
 */
package com.cytania.reader.jp2.marker;

import com.cytania.reader.marker.Marker;
import com.cytania.uio.RandomAccessInput;

import java.io.DataOutput;
import java.io.IOException;

public class CRGMarker extends Marker {
    public static final String NAME = decode("");
    short[] xOffsets;
    short[] yOffsets;

    /** Reverses the XOR scrambling of string constants. */
    private static String decode(String scrambled) {
        char[] chars = scrambled.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }

    public CRGMarker(short[] xOffsets, short[] yOffsets) {
        tag = 0x63;
        // Each component adds four bytes and the length field adds two, so 3 components give 3 * 4
        // + 2 = 14. The length is taken from xOffsets alone, so yOffsets is expected to be the
        // same size.
        length = (xOffsets.length * 4 + 2);
        this.xOffsets = xOffsets;
        this.yOffsets = yOffsets;
    }

    public CRGMarker(RandomAccessInput ro, long offset) throws IOException {
        super(ro, offset);
    }

    public void readMarker() throws IOException {
        final int flag = JP2_MarkerFactory.controlFlag;
        // Skips the marker code and the length field before the first offset pair.
        ro.seek(offset + 4);
        // Reverses the constructor formula: a length of 14 gives (14 - 2) / 4 = 3 components. A
        // leftover of fewer than four bytes is dropped by the integer division.
        int len = (length - 2) / 4;
        xOffsets = new short[len];
        yOffsets = new short[len];
        for (int r = 0; flag != 0 || r < xOffsets.length; r++) {
            xOffsets[r] = ro.readShort();
            yOffsets[r] = ro.readShort();
        }
    }

    protected void writeMarker0(DataOutput dp) throws IOException {
        final int flag = JP2_MarkerFactory.controlFlag;
        dp.write(0xff);
        dp.write(0x63);
        dp.writeShort(length);
        for (int r = 0; flag != 0 || r < xOffsets.length; r++) {
            dp.writeShort(xOffsets[r]);
            dp.writeShort(yOffsets[r]);
        }
    }

    public short getXcrg(int component) {
        return xOffsets[component];
    }

    public short getYcrg(int component) {
        return yOffsets[component];
    }

    /**
     * Counts the entries in xOffsets alone, relying on both arrays having the same size.
     */
    public int getComponentCount() {
        return xOffsets.length;
    }

    public String getName() {
        return NAME;
    }
}
