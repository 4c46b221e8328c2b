/*
 * Represents the end of the codestream: a bare two-byte code with no length field or body. isEmpty
 * reports this, and writeMarker0 produces it by writing only 0xFF and 217.
 */
package com.cytania.reader.jp2.marker;

import com.cytania.reader.marker.Marker;
import com.cytania.uio.RandomAccessInput;

import java.io.DataOutput;
import java.io.IOException;

public class EOCMarker extends Marker {
    public static final String NAME = decode("");

    /** Reverses the XOR scrambling of string constants. */
    private static String decode(String scrambled) {
        char[] chars = scrambled.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }

    public EOCMarker() {
        // Tag 217 is the code that writeMarker0 writes, and a zero length matches the absent body.
        super(217, 0);
    }

    public EOCMarker(RandomAccessInput ro) throws IOException {
        super(ro);
        // Forces the length to zero after the superclass constructor runs, since this marker
        // carries no body to measure.
        this.length = 0;
    }

    public EOCMarker(RandomAccessInput ro, long offset) throws IOException {
        super(ro, offset);
        this.length = 0;
    }

    public String getName() {
        return NAME;
    }

    /**
     * Unlike the segment markers, no length short follows the code.
     */
    protected void writeMarker0(DataOutput out) throws IOException {
        out.write(0xFF);
        out.write(217);
    }

    protected boolean isEmpty() {
        return true;
    }
}
