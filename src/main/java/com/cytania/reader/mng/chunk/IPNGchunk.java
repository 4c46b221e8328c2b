/*
 * Chunk type with no field decoding: NAME and TYPE are fixed at class load, and both constructors
 * forward TYPE with the raw data or input location.
 */
package com.cytania.reader.mng.chunk;

import com.cytania.reader.png.chunk.AbstractChunk;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

public class IPNGchunk extends AbstractChunk {
	public final static String NAME;
static {
char[] chars = "".toCharArray();
int length = chars.length;
for (int i = 0; i < length; i++) {
    // The five-value key repeats every five chars, so char i uses the key at i modulo 5.
    chars[i] ^= (char)((i %5) == 0 ? 0x41 : (i %5) == 1 ? 0x78 : (i %5) == 2 ? 0x3d : (i %5) == 3 ? 0x03 : 0x2b);
}
NAME= new String(chars).intern();
}
    public final static int TYPE = name2int(NAME);

    public IPNGchunk(byte[] data) {
        super(TYPE, data);
    }

    public IPNGchunk(RandomAccessInput in, long offset, int dataLength) throws IOException {
        super(TYPE, in, offset, dataLength);
    }
}
