package com.cytania.reader.jpeg;

import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.IOException;

/**
 * For the JNG test: JpegReaderTest.behindCheck, decoding behind the licence check, into a consumer of its own.
 * The consumer gets no imageComplete.
 */
public final class JpegTestAccess {

    public static void decode(ImageProducer decoder, JpegReader reader, ImageConsumer consumer) throws IOException {
        // The consumer is added before the steps run, so the pixels those steps produce have
        // somewhere to go.
        decoder.addConsumer(consumer);
        JpegReaderTest.behindCheck((BaselineDecoder) decoder, reader);
    }
}
