package com.cytania.reader.mng;

import com.cytania.reader.png.PngReader;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * Reads a PNG datastream without signature, embedded in another stream: the chunks from pos on, up to and
 * including IEND, after which the stream is left.
 */
public class PngStreamReader extends PngReader {

    public PngStreamReader(RandomAccessInput ro, long pos) throws IOException {
        // pos is where the first chunk starts; no signature comes before it.
        super(ro, pos);
    }
}
