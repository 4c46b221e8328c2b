/*
 * Checks that the block at the current position matches PAD_SIGNATURE and sets the input to
 * big-endian. Only the header is read, so the caller seeks past the payload using offset and size.
 */
package com.cytania.reader.raw.mrw;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

public class PADBlock extends Block {

    private final static String errorMessage = "".intern();

    public static byte[] PAD_SIGNATURE = new byte[]{0x00, 0x50, 0x41, 0x44};


    public PADBlock(RandomAccessInput input) throws IOException {
        super(input);
        // 'MM' - big-endian byte order
        input.setByteOrder(RandomAccessInput.BIG_ENDIAN);
        if (!canRead(header)) {
            throw new IOException(errorMessage);
        }
    }

    /**
     * Header must hold at least four bytes, and all four must equal PAD_SIGNATURE.
     */
    public static boolean canRead(byte[] header) {
        for (int i = 0; i < PAD_SIGNATURE.length; i++) {
            if (PAD_SIGNATURE[i] != header[i])
                return false;
        }
        return true;
    }
}
