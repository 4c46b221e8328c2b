package com.cytania.reader.ppm;

import java.io.DataInput;
import java.io.IOException;

/**
 * Reads one row of PBM/PGM/PPM samples as ARGB pixels.
 */
interface PixelReader {

    /**
     * Fills the whole array; its length is the number of pixels in the row.
     */
    void readRow(int[] pixels, DataInput in) throws IOException;
}
