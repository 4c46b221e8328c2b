package com.cytania.reader.raw.mrw;

import com.cytania.reader.tiff.TiffReader;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * The TIFF (camera settings, EXIF, thumbnail) in the TTW block of an MRW file.
 */
public class TTWTiffReader extends TiffReader {

    /**
     * The block is not read here; only the input is passed on.
     */
    public TTWTiffReader(TTWBlock block, RandomAccessInput input) throws IOException {
        super(input);
    }
}
