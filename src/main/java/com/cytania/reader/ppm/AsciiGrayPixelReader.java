package com.cytania.reader.ppm;

import java.io.DataInput;
import java.io.IOException;

/**
 * P2: grey samples as decimal numbers.
 */
class AsciiGrayPixelReader extends RawGrayPixelReader {

    AsciiGrayPixelReader(int maxValue) {
        super(maxValue);
    }

    int readSample(DataInput ro) throws IOException {
        // maxValue must be positive; with maxValue 15, a sample of 15 gives 255.
        return PpmHeaderReader.readInt(ro) * 255 / maxValue;
    }
}
