/*
 * Parses a clone chunk's payload into source and target ids, a clone type, three flags and a
 * target offset. No getters are declared, so these fields are reachable only within the package.
 */
package com.cytania.reader.mng.chunk;

import com.cytania.reader.png.chunk.AbstractChunk;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * Clone an object
 */
public class CLONchunk extends AbstractChunk {
    public static final String NAME;
    public final static int TYPE;
    public final static int CLONE_TYPE_FULL = 0;
    public final static int CLONE_TYPE_PARTIAL = 1;
    public final static int CLONE_TYPE_RENUMBER = 2;
    int sourceId;
    int cloneType;
    boolean keepOriginal;
    boolean cloneDependents;
    boolean renumber;
    int targetId;
    int targetOffset;

    static {
        NAME = decodeString("");
        TYPE = name2int(NAME);
    }

    public CLONchunk(byte[] data) {
        super(TYPE, data);
    }

    public CLONchunk(RandomAccessInput in, long offset, int length) throws IOException {
        super(TYPE, in, offset, length);
    }

    protected void init() {
        // A payload of 16 bytes or more fills every field. A shorter one throws partway, and the
        // fields assigned before the throw keep their values.
        try {
            int p = 0;
            sourceId = ((data[p++] & 0xff) << 8) + (data[p++] & 0xff);
            cloneType = ((data[p++] & 0xff) << 8) + (data[p++] & 0xff);
            cloneType = data[p++];
            // The three flags come from offsets 5, 6 and 7, each true when its byte is non-zero.
            keepOriginal = data[p++] != 0;
            cloneDependents = data[p++] != 0;
            renumber = data[p++] != 0;
            // targetId and targetOffset are 4-byte big-endian values at offsets 8 and 12. A
            // 12-byte payload, for example, sets targetId but leaves targetOffset at 0.
            targetId = ((data[p++] & 0xff) << 24) + ((data[p++] & 0xff) << 16) + ((data[p++] & 0xff) << 8) + (data[p++] & 0xff);
            targetOffset = ((data[p++] & 0xff) << 24) + ((data[p++] & 0xff) << 16) + ((data[p++] & 0xff) << 8) + (data[p++] & 0xff);
        } catch (ArrayIndexOutOfBoundsException e) {
            // shorter chunks leave the remaining fields unset
        }
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 53;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
