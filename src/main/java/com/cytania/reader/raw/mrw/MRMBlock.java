/*
 * Recognises the outer block that opens an MRW file. The constructor reads its header through
 * Block, switches the input to big-endian for later reads, and throws if the tag does not match
 * MRM_SIGNATURE.
 */
package com.cytania.reader.raw.mrw;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

public class MRMBlock extends Block {

    private final static String errorMessage = "".intern();

    public static byte[] MRM_SIGNATURE = new byte[]{0x00, 0x4d, 0x52, 0x4d};


    public MRMBlock(RandomAccessInput input) throws IOException {
        super(input);
        // 'MM' - big-endian byte order
        input.setByteOrder(RandomAccessInput.BIG_ENDIAN);
        if (!canRead(header)) {
            throw new IOException(errorMessage);
        }
    }

    public static boolean canRead(byte[] header) {
        // A null or too-short header counts as unreadable instead of throwing, so callers can
        // probe any buffer.
        if (header == null || header.length < MRM_SIGNATURE.length) return false;
        for (int i = 0; i < MRM_SIGNATURE.length; i++) {
            if (MRM_SIGNATURE[i] != header[i])
                return false;
        }
        return true;
    }
}
