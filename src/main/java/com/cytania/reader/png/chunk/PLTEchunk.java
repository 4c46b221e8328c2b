package com.cytania.reader.png.chunk;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * Palette: RGB triples.
 */
public class PLTEchunk extends AbstractChunk {
    public static final String NAME = "PLTE";
    public static final int TYPE = name2int(NAME);

    public PLTEchunk(byte[] data) {
        super(TYPE, data);
    }

    public PLTEchunk(RandomAccessInput in, long offset, int length) throws IOException {
        super(TYPE, in, offset, length);
    }

    /**
     * @return the colour of entry i as 0xRRGGBB
     */
    public int getColor(int i) {
        // Entry i is at bytes 3i to 3i + 2, so i = 2 reads bytes 6 to 8; an i past the palette
        // throws.
        int k = i * 3;
        return (data[k] & 0xff) << 16 | (data[k + 1] & 0xff) << 8 | data[k + 2] & 0xff;
    }
}
