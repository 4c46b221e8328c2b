package com.cytania.reader.png;

import java.awt.image.ImageProducer;
import java.io.IOException;

/**
 * PngSamples for the JNG and MNG tests: chunk bytes, and decoding behind the hidden IDAT, PLTE and tRNS keys.
 */
public final class PngTestAccess {

    /**
     * PngSamples is package-private; this public class lets tests in other packages use it.
     */
    public static byte[] chunk(String name, byte[] data) throws IOException {
        return PngSamples.chunk(name, data);
    }

    public static ImageProducer producer(PngReader reader) throws IOException {
        return PngSamples.producer(reader);
    }
}
