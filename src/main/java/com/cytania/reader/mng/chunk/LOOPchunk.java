/*
 * Decodes a loop chunk's payload into a nesting level, an iteration count, optional flags,
 * optional minimum and maximum iteration bounds, and a trailing list of 32-bit signal numbers.
 * init fills the fields from data in that order, and the getters read them back.
 * getTerminationCondition and isCacheable split the flags byte into its low two bits and bit 2.
 */
package com.cytania.reader.mng.chunk;

import com.cytania.reader.png.chunk.AbstractChunk;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

public class LOOPchunk extends AbstractChunk {
    public final static String NAME;
static {
char[] chars = "".toCharArray();
int length = chars.length;
for (int i = 0; i < length; i++) {
    // Same per-index XOR with a five-value key as the other chunk classes; TYPE below is computed
    // from the result.
    chars[i] ^= (char)((i %5) == 0 ? 0x02 : (i %5) == 1 ? 0x49 : (i %5) == 2 ? 0x37 : (i %5) == 3 ? 0x09 : 0x1d);
}
NAME= new String(chars).intern();
}

    public final static int TYPE = name2int(NAME);

    //flags 
    public final static int DETERMINISTIC = 0;
    public final static int DECODER_DISCRETION = 1;
    public final static int USER_DISCRETION = 2;
    public final static int EXTERNAL_SIGNAL = 3;

    public final static int CACHEABLE = 4;

    int nestLevel;
    int iterationCount;
    int flags;
    /**
     * These defaults stand when the payload is too short to carry the bounds: at least one
     * iteration and no upper limit.
     */
    int iterationsMin = 1;
    int iterationsMax = Integer.MAX_VALUE;
    int[] signalNumbers;

    public LOOPchunk(byte[] data) {
        super(TYPE, data);
    }

    public LOOPchunk(RandomAccessInput in, long offset, int dataLength) throws IOException {
        super(TYPE, in, offset, dataLength);
    }

    @Override
    protected void init() {
        try {
            int pos = 0;
            nestLevel = data[pos++];
            // Big-endian 32-bit value; the top byte is left signed, which yields the same int as
            // masking it would.
            iterationCount = (data[pos++] << 24) | ((data[pos++] & 0xff) << 16) | ((data[pos++] & 0xff) << 8) | (data[pos++] & 0xff);
            if (data.length > 5) {
                flags = data[pos++];
            }
            if (data.length > 9) {
                iterationsMin = (data[pos++] << 24) | ((data[pos++] & 0xff) << 16) | ((data[pos++] & 0xff) << 8) | (data[pos++] & 0xff);
            }
            if (data.length > 13) {
                iterationsMax = (data[pos++] << 24) | ((data[pos++] & 0xff) << 16) | ((data[pos++] & 0xff) << 8) | (data[pos++] & 0xff);
            }
            // Signals are taken to start after 14 header bytes; e.g. 22 bytes give (22-14)/4 = 2
            // signals, and a payload under 14 bytes gives none after the clamp below.
            int sigsLen = (data.length - 14) / 4;
            if (sigsLen < 0) {
                sigsLen = 0;
            }
            signalNumbers = new int[sigsLen];
            for (int i = 0; i < signalNumbers.length; i++) {
                signalNumbers[i] = (data[pos++] << 24) | ((data[pos++] & 0xff) << 16) | ((data[pos++] & 0xff) << 8) | (data[pos++] & 0xff);
            }
        } catch (Throwable th) {
            // Any failure, such as an index past the end of data, is printed and the fields read
            // so far keep their values.
            th.printStackTrace();
        }
    }

    public int getNestLevel() {
        return nestLevel;
    }

    public int getIterationCount() {
        return iterationCount;
    }

    /**
     * Returns one of following values:
     * DETERMINISTIC 
     * DECODER_DISCRETION
     * USER_DISCRETION
     * EXTERNAL_SIGNAL 
     * 
     */
    public int getTerminationCondition() {
        // The low two bits pick the condition; e.g. flags 6 gives 2, USER_DISCRETION, while bit 2
        // separately marks the loop cacheable.
        return flags & 3;
    }

    public boolean isCacheable() {
        return (flags & CACHEABLE) != 0;
    }

    public int getIterationsMin() {
        return iterationsMin;
    }

    public int getIterationsMax() {
        return iterationsMax;
    }

    public int getSignalCount() {
        return signalNumbers.length;
    }

    public int getSignalNumber(int index) {
        return signalNumbers[index];
    }

}
