/*
 * Decodes a header chunk of seven big-endian 32-bit values: frame width and height, ticks per
 * second, nominal layer, frame and play-time counts, and a feature-flags word. The getters return
 * the numbers as read. getComplexity and the transparency, JNG, delta and buffer queries test bits
 * of flags, and several of them trust a bit only when a validity bit says it is meaningful.
 */
package com.cytania.reader.mng.chunk;

import com.cytania.reader.png.chunk.AbstractChunk;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

public class MHDRchunk extends AbstractChunk {
    public final static String NAME;
static {
char[] chars = "".toCharArray();
int length = chars.length;
for (int i = 0; i < length; i++) {
    chars[i] ^= (char)((i %5) == 0 ? 0x02 : (i %5) == 1 ? 0x3d : (i %5) == 2 ? 0x41 : (i %5) == 3 ? 0x03 : 0x2b);
}
NAME= new String(chars).intern();
}

    public final static int TYPE = name2int(NAME);

    //mng_features
    public final static int VALIDITY_23_MASK = 1;
    public final static int MNG_LC_MASK = 2;
    public final static int MNG_COMPLEX_MASK = 4;
    public final static int INTERNAL_TRANSPARENCY_MASK = 8;
    public final static int JNG_MASK = 16;
    public final static int DELTA_PNG_MASK = 32;
    public final static int VALIDITY_789_MASK = 64;
    public final static int BACKGROUND_TRANSPARENCY_MASK = 128;
    public final static int SEMI_TRANSPARENCY_MASK = 256;
    public final static int STORED_OBJECT_BUFFERS_MASK = 512;

    public MHDRchunk(byte[] data) {
        super(TYPE, data);
    }

    public MHDRchunk(RandomAccessInput in, long offset, int dataLength) throws IOException {
        super(TYPE, in, offset, dataLength);
    }

    int frameWidth, frameHeight;
    int ticksPerSecond;
    int nominalLayerCount;
    int nominalFrameCount;
    int nominalPlayTime;
    int flags;

    @Override
    protected void init() {
        int pos = 0;
        // Each field is a masked big-endian 32-bit read; with no catch here, a payload shorter
        // than 28 bytes lets an ArrayIndexOutOfBoundsException leave init partway through.
        frameWidth = ((data[pos++] & 0xff) << 24) + ((data[pos++] & 0xff) << 16) + ((data[pos++] & 0xff) << 8) + (data[pos++] & 0xff);

        frameHeight = ((data[pos++] & 0xff) << 24) + ((data[pos++] & 0xff) << 16) + ((data[pos++] & 0xff) << 8) + (data[pos++] & 0xff);

        ticksPerSecond = ((data[pos++] & 0xff) << 24) + ((data[pos++] & 0xff) << 16) + ((data[pos++] & 0xff) << 8) + (data[pos++] & 0xff);

        nominalLayerCount = ((data[pos++] & 0xff) << 24) + ((data[pos++] & 0xff) << 16) + ((data[pos++] & 0xff) << 8) + (data[pos++] & 0xff);

        nominalFrameCount = ((data[pos++] & 0xff) << 24) + ((data[pos++] & 0xff) << 16) + ((data[pos++] & 0xff) << 8) + (data[pos++] & 0xff);

        nominalPlayTime = ((data[pos++] & 0xff) << 24) + ((data[pos++] & 0xff) << 16) + ((data[pos++] & 0xff) << 8) + (data[pos++] & 0xff);

        flags = ((data[pos++] & 0xff) << 24) + ((data[pos++] & 0xff) << 16) + ((data[pos++] & 0xff) << 8) + (data[pos++] & 0xff);
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getTicksPerSecond() {
        return ticksPerSecond;
    }

    public int getNominalLayerCount() {
        return nominalLayerCount;
    }

    public int getNominalFrameCount() {
        return nominalFrameCount;
    }

    public int getNominalPlayTime() {
        return nominalPlayTime;
    }

    /**
     * Returns the complexity level derived from the feature flags: 0, 1 or 2.
     */
    public int getComplexity() {
        // The complex bit wins over LC: e.g. flags 1 gives 2, flags 3 gives 1, flags 5 or 7 gives
        // 0, and without the validity bit any value gives 0.
        if ((flags & VALIDITY_23_MASK) == 0) {
            return 0;
        } else if ((flags & MNG_COMPLEX_MASK) != 0) {
            return 0;
        } else if ((flags & MNG_LC_MASK) != 0) {
            return 1;
        } else {
            return 2;
        }
    }

    public boolean hasTransparency() {
        // Unlike the later queries, this one and the next two test their bit with no validity
        // check.
        return (flags & INTERNAL_TRANSPARENCY_MASK) != 0;
    }

    public boolean hasJNG() {
        return (flags & JNG_MASK) != 0;
    }

    public boolean hasDeltaPNG() {
        return (flags & DELTA_PNG_MASK) != 0;
    }

    public boolean isBackgroundOpaque() {
        // Opaque unless both the validity bit and the background-transparency bit are set; e.g. 64
        // alone is opaque, while 192 is not.
        if ((flags & VALIDITY_789_MASK) == 0) {
            return true;
        } else if ((flags & BACKGROUND_TRANSPARENCY_MASK) == 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasSemiTransparency() {
        // True only when flags carry both 64 and 256, e.g. 320.
        if ((flags & VALIDITY_789_MASK) == 0) {
            return false;
        } else if ((flags & SEMI_TRANSPARENCY_MASK) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasObjectBuffers() {
        // Needs three bits at once: validity 64, complex 4 and stored buffers 512; e.g. 580
        // returns true, while 576 returns false because the complex bit is clear.
        if ((flags & VALIDITY_789_MASK) == 0) {
            return false;
        } else if ((flags & MNG_COMPLEX_MASK) == 0) {
            return false;
        } else if ((flags & STORED_OBJECT_BUFFERS_MASK) != 0) {
            return true;
        } else {
            return false;
        }
    }

}
