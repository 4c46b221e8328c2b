/*
 * Represents a marker made of its two code bytes only. It overrides writeMarker itself rather than
 * writeMarker0, and it reports itself empty, so no length or body follows the code.
 */
package com.cytania.reader.jp2.marker;

import com.cytania.reader.marker.Marker;
import com.cytania.uio.RandomAccessInput;

import java.io.DataOutput;
import java.io.IOException;

public class EPHMarker extends Marker {
    public static final String NAME = decode("");

    /** Reverses the XOR scrambling of string constants. */
    private static String decode(String scrambled) {
        char[] chars = scrambled.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }

    public EPHMarker() {
        // Only the tag is set; no length is assigned because nothing follows the code.
        tag = 0x92;
    }

    public EPHMarker(RandomAccessInput ro, long offset) throws IOException {
        super(ro, offset);
    }

    /**
     * Writes the whole marker directly, so no length short is emitted after 0x92.
     */
    public void writeMarker(DataOutput out) throws IOException {
        out.write(0xff);
        out.write(0x92);
    }

    protected boolean isEmpty() {
        return true;
    }

    public String getName() {
        return NAME;
    }
}
