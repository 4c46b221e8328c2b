/*
 * Chunk type that decodes no payload fields of its own; it fixes NAME and TYPE and passes either a
 * byte array or an input range to AbstractChunk.
 */
package com.cytania.reader.mng.chunk;

import com.cytania.reader.png.chunk.AbstractChunk;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

public class IJNGchunk extends AbstractChunk {
	public final static String NAME;
static {
char[] chars = "".toCharArray();
int length = chars.length;
for (int i = 0; i < length; i++) {
    // Each char is XORed with one of five key values, chosen by its index modulo 5, before the
    // result is interned.
    chars[i] ^= (char)((i %5) == 0 ? 0x49 : (i %5) == 1 ? 0x2d : (i %5) == 2 ? 0x53 : (i %5) == 3 ? 0x2e : 0x5d);
}
NAME= new String(chars).intern();
}
    public final static int TYPE = name2int(NAME);

    public IJNGchunk(byte[] data) {
        super(TYPE, data);
    }

    public IJNGchunk(RandomAccessInput in, long offset, int dataLength) throws IOException {
        super(TYPE, in, offset, dataLength);
    }
}
