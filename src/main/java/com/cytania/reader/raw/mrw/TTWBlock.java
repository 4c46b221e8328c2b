/*
 * Exposes a block's payload as a TIFF stream: a sub-stream spanning size bytes from just after the
 * header is passed to TTWTiffReader together with this block. Unlike the other blocks it leaves
 * the byte order unchanged, and it leaves the pointer after the header.
 */
package com.cytania.reader.raw.mrw;

import com.cytania.reader.tiff.TiffReader;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.UIOStreamBuilder;

import java.io.IOException;

public class TTWBlock extends Block {

    private final static String errorMessage = "".intern();

    public static byte[] TTW_SIGNATURE = new byte[]{0x00, 0x54, 0x54, 0x57};

    TiffReader tiffReader;
    RandomAccessInput tiffInput;

    public TTWBlock(RandomAccessInput input) throws IOException {
        super(input);
        if (!canRead(header)) {
            throw new IOException(errorMessage);
        }

        // This local offset is the payload start, eight bytes past the field offset that marks the
        // header start.
        long offset = input.getFilePointer();
        tiffInput = new UIOStreamBuilder(input).setStart(offset).setLength(size).create();
        tiffReader = new TTWTiffReader(this, tiffInput);
    }

    public static boolean canRead(byte[] header) {
        for (int i = 0; i < TTW_SIGNATURE.length; i++) {
            if (TTW_SIGNATURE[i] != header[i])
                return false;
        }
        return true;
    }
}
