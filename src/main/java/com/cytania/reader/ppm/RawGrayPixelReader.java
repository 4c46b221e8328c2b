package com.cytania.reader.ppm;

import java.io.DataInput;
import java.io.IOException;

/**
 * P5: binary grey samples, one byte each, or two (big-endian) when maxValue is above 255.
 */
class RawGrayPixelReader implements PixelReader {
    int maxValue;

    RawGrayPixelReader(int maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * @return the next sample, scaled to 0..255
     */
    int readSample(DataInput ro) throws IOException {
        int v = ro.readUnsignedByte();
        // Above 255, a sample takes two bytes, high byte first.
        if (maxValue > 255) {
            v = v << 8 | ro.readUnsignedByte();
        }
        // With maxValue 1023, a value of 1023 gives 255 and 512 gives 127.
        return v * 255 / maxValue;
    }

    public void readRow(int[] pixels, DataInput ro) throws IOException {
        for (int x = 0; x < pixels.length; x++) {
            int v = readSample(ro);
            // The grey value goes into all three channels; alpha is always opaque.
            pixels[x] = 0xFF000000 | v << 16 | v << 8 | v;
        }
    }
}
