/*
 * Reads the shared eight-byte header of an MRW block: four tag bytes and a four-byte size. It
 * records the position where the header began, so callers can seek past the whole block.
 */
package com.cytania.reader.raw.mrw;

import com.cytania.uio.RandomAccessInput;

import java.io.DataInput;
import java.io.IOException;

public class Block {

    DataInput input;
    byte[] header = new byte[4];
    int size;
    long offset;

    public static boolean skipChecks;

    public Block(RandomAccessInput input) throws IOException {
        this.input = input;
        this.offset = input.getFilePointer();
        input.readFully(header);
        this.size = input.readInt();
    }
}
