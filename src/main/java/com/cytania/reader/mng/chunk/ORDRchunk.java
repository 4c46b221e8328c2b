/*
 * Decodes a list of fixed five-byte entries, each a four-byte name followed by an ordering-type
 * byte, into parallel arrays indexed by position.
 */
package com.cytania.reader.mng.chunk;

import com.cytania.reader.png.chunk.AbstractChunk;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

public class ORDRchunk extends AbstractChunk {
	public final static String NAME;
static {
char[] chars = "".toCharArray();
int length = chars.length;
for (int i = 0; i < length; i++) {
    chars[i] ^= (char)((i %5) == 0 ? 0x6b : (i %5) == 1 ? 0x17 : (i %5) == 2 ? 0x29 : (i %5) == 3 ? 0x44 : 0x67);
}
NAME= new String(chars).intern();
}

    public final static int TYPE = name2int(NAME);
    //ordering types
    public final static int ANYWHERE = 0;
    public final static int AFTER = 1;
    public final static int BEFORE = 2;
    public final static int NOT_BEFORE = 3;
    public final static int NOT_AFTER = 4;

    /**
     * Holds byte[4] entries; getName casts back and returns the stored array itself, so a caller's
     * changes show here.
     */
    Object[] names;
    int[] orderTypes;

    public ORDRchunk(byte[] data) {
        super(TYPE, data);
    }

    public ORDRchunk(RandomAccessInput in, long offset, int dataLength) throws IOException {
        super(TYPE, in, offset, dataLength);
    }

    public int getSequenceCount() {
        return orderTypes.length;
    }

    public byte[] getName(int pos) {
        return (byte[]) names[pos];
    }

    public int getOrderType(int pos) {
        return orderTypes[pos];
    }

    @Override
    protected void init() {
        int idx = 0;
        // Trailing bytes short of a full entry are ignored; e.g. 12 bytes give 2 entries, and the
        // last 2 bytes go unread.
        int count = data.length / 5;
        names = new Object[count];
        orderTypes = new int[count];
        for (int i = 0; i < orderTypes.length; i++) {
            byte[] name = new byte[4];
            for (int j = 0; j < name.length; j++) {
                name[j] = data[idx++];
            }
            names[i] = name;
            orderTypes[i] = data[idx++];
        }
    }
}
