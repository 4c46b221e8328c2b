package com.cytania.reader.png.chunk;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * A chunk of any type that has no class of its own: its data only.
 */
public class GenericChunk extends AbstractChunk {

    public GenericChunk(int type, byte[] data) {
        super(type, data);
    }

    /**
     * The data is read at construction, since cacheData is not overridden.
     */
    public GenericChunk(int type, RandomAccessInput in, long offset, int length) throws IOException {
        super(type, in, offset, length);
    }
}
