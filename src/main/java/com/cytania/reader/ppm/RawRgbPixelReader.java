package com.cytania.reader.ppm;

import java.io.DataInput;
import java.io.IOException;

/**
 * P6: binary red, green and blue samples, one byte each, or two (big-endian) when maxValue is above 255.
 */
class RawRgbPixelReader extends RawGrayPixelReader {

    RawRgbPixelReader(int maxValue) {
        super(maxValue);
    }

    public void readRow(int[] pixels, DataInput ro) throws IOException {
        for (int x = 0; x < pixels.length; x++) {
            // Samples come in order R, G, B, each scaled on its own; with maxValue above 255, a
            // pixel takes six bytes.
            int r = readSample(ro);
            int g = readSample(ro);
            int b = readSample(ro);
            pixels[x] = 0xFF000000 | r << 16 | g << 8 | b;
        }
    }
}
