package com.cytania.reader.raw.mrw;

import com.cytania.reader.tiff.RawBayerProducer;
import com.cytania.uio.RandomAccessInput;

import java.awt.image.DirectColorModel;
import java.io.EOFException;
import java.io.IOException;

/**
 * Produces the Bayer mosaic of an MRW file as int pixels, each a 12-bit sample times the white-balance gain
 * of its colour (relative to green), with red at (0, 0) as BilinearBayerFilter wants: for the GBRG pattern the
 * rows are swapped in pairs. The colour model shows the samples as grey.
 */
class BayerImageProducer extends RawBayerProducer {
    /**
     * Gain per place in the 2x2 block, at index (y & 1) * 2 + (x & 1).
     */
    float[] gains = new float[4];

    BayerImageProducer(MRWReader reader) throws IOException {
        // data size 12: two samples in three bytes; 16: a sample in two bytes
        super(reader.getInput(), RandomAccessInput.BIG_ENDIAN, reader.prdBlock.width, reader.prdBlock.height,
                reader.prdBlock.dataSize, new int[]{(int) reader.dataOffset}, 0);
        PRDBlock prd = reader.prdBlock;
        // Bytes per row are rounded up: width 3000 at 12 bits gives (36000 + 7) / 8 = 4500.
        if (reader.dataOffset + (long) (prd.width * prd.dataSize + 7) / 8 * prd.height > reader.getInput().length()) {
            throw new EOFException();
        }
        // Any pattern other than 4 is taken as RGGB.
        red = prd.pattern == 4 ? 2 : 0;
        colorModel = new DirectColorModel(12, 0xfff, 0xfff, 0xfff);
        // R, G (red rows), G (blue rows), B
        float[] wb = reader.wbgBlock.wbCoefficients;
        for (int i = 0; i < gains.length; i++) {
            // Divided by green, so green keeps its value: coefficients 2.0, 1.0, 1.0, 1.5 give
            // gains 2, 1, 1, 1.5.
            gains[i] = wb[i] / wb[1];
        }
    }

    protected int pixel(int v, int x, int y) {
        // Rounds to nearest and clips at 4095, so a gain above 1 stays in 12 bits.
        return Math.min(4095, (int) (v * gains[(y & 1) * 2 + (x & 1)] + 0.5f));
    }
}
