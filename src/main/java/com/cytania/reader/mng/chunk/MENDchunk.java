/*
 * Chunk type that adds nothing beyond NAME and TYPE; both constructors hand TYPE and the payload
 * source to AbstractChunk unchanged.
 */
package com.cytania.reader.mng.chunk;

import com.cytania.reader.png.chunk.AbstractChunk;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

public class MENDchunk extends AbstractChunk {
	public final static String NAME;
static {
char[] chars = "".toCharArray();
int length = chars.length;
for (int i = 0; i < length; i++) {
    // Each char is XORed with a key value picked by its index modulo 5.
    chars[i] ^= (char)((i %5) == 0 ? 0x52 : (i %5) == 1 ? 0x74 : (i %5) == 2 ? 0x69 : (i %5) == 3 ? 0x14 : 0x0c);
}
NAME= new String(chars).intern();
}

    public final static int TYPE = name2int(NAME);

    public MENDchunk(byte[] data) {
        super(TYPE, data);
    }

    public MENDchunk(RandomAccessInput in, long offset, int dataLength) throws IOException {
        super(TYPE, in, offset, dataLength);
    }
}
