package com.cytania.reader.jp2.box;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/*
   Resolution box (res ): a superbox holding a capture and/or a default display resolution box.
*/
public class ResolutionBox extends Box {
    ResolutionBox(long length, long offset, byte[] typeBytes, RandomAccessInput rai) throws IOException {
        super(length, offset, typeBytes, rai);
    }

    protected void checkSignature() throws IOException {
        assertEquals(Signature.RESOLUTION);
    }

    /**
     * Returning true makes its contents (capture and default display resolution) be read as child
     * boxes.
     */
    public boolean isSuperbox() {
        return true;
    }
}
