/*
 * Parses a basic-image-characteristics chunk into dimensions, PNG-style header bytes, sample
 * values and a viewable flag. Its alpha default also depends on the shared SAVEchunk.guard
 * counter, which CLIPchunk raises. The result of init can therefore differ with the chunks parsed
 * before it.
 */
package com.cytania.reader.mng.chunk;

import com.cytania.reader.png.chunk.AbstractChunk;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * Basic image characteristics
 */
public class BASIchunk extends AbstractChunk {
    public static final String NAME;
    public final static int TYPE;
    int width;
    int height;
    int colorDepth;
    int colorType;
    int compression;
    int filterMethod;
    int interlaceMethod;
    int redSample;
    int greenSample;
    int blueSample;
    int alphaSample;
    boolean viewable;

    static {
        NAME = decodeString("");
        TYPE = name2int(NAME);
    }

    public BASIchunk(byte[] data) {
        super(TYPE, data);
    }

    public BASIchunk(RandomAccessInput in, long offset, int length) throws IOException {
        super(TYPE, in, offset, length);
    }

    protected void init() {
        // guard is read once before parsing, and a non-zero value changes the alpha default below.
        int guard = SAVEchunk.guard;
        int p = 0;
        // A null payload or one under 13 bytes leaves every field unset.
        if (data == null || data.length < 13) {
            return;
        }
        int dataLength = data.length;
        // Width and height are 4-byte big-endian values at offsets 0 and 4, and a first byte of
        // 0x80 or more yields a negative int.
        width = ((data[p++] & 0xff) << 24) + ((data[p++] & 0xff) << 16) + ((data[p++] & 0xff) << 8) + (data[p++] & 0xff);
        height = ((data[p++] & 0xff) << 24) + ((data[p++] & 0xff) << 16) + ((data[p++] & 0xff) << 8) + (data[p++] & 0xff);
        colorDepth = data[p++] & 0xff;
        colorType = data[p++] & 0xff;
        compression = data[p++] & 0xff;
        filterMethod = data[p++] & 0xff;
        interlaceMethod = data[p++] & 0xff;
        // l tracks the payload length each optional group needs: 19 for the three samples at
        // offsets 13 to 18, 21 for alpha at offsets 19 and 20, and 22 for the viewable byte.
        int l = 19;
        if (dataLength >= l) {
            redSample = ((data[p++] & 0xff) << 8) + (data[p++] & 0xff);
            greenSample = ((data[p++] & 0xff) << 8) + (data[p++] & 0xff);
            blueSample = ((data[p++] & 0xff) << 8) + (data[p++] & 0xff);
        }
        l += 2;
        if (dataLength >= l) {
            alphaSample = ((data[p++] & 0xff) << 8) + (data[p++] & 0xff);
        }
        // Alpha falls back to a default when the payload lacks it or guard is non-zero. For color
        // type 3 the default is 255. Otherwise it is (1 << colorDepth) - 1, such as 255 for depth
        // 8 or 65535 for depth 16, but a non-zero guard forces 255.
        if (dataLength < l || guard != 0) {
            // default alpha is the maximum sample value
            if (colorType != 3) {
                alphaSample = (1 << colorDepth) - 1;
                if (guard != 0) {
                    alphaSample = (1 << 8) - 1;
                }
            } else {
                alphaSample = (1 << 8) - 1;
            }
        }
        l += 1;
        // viewable is read only when the payload is exactly 22 bytes.
        if (dataLength == l) {
            viewable = !(data[p++] == 0);
        }
    }

    public int getColorType() {
        return colorType;
    }

    public int getCompression() {
        return compression;
    }

    public int getColorDepth() {
        return colorDepth;
    }

    public int getFilterMethod() {
        return filterMethod;
    }

    public int getHeight() {
        return height;
    }

    public int getInterlaceMethod() {
        return interlaceMethod;
    }

    public int getWidth() {
        return width;
    }

    static final int[] colorTypeChannels = {0, 2, 3, 4, 6};

    public int getRedSample() {
        return redSample;
    }

    public int getGreenSample() {
        return greenSample;
    }

    public int getBlueSample() {
        return blueSample;
    }

    public int getAlphaSample() {
        return alphaSample;
    }

    public boolean isViewable() {
        return viewable;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 97;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
