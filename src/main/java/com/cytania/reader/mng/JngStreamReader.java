package com.cytania.reader.mng;

import com.cytania.reader.jng.JNGReader;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * Reads a JNG datastream without signature, embedded in an MNG: the chunks from pos on, up to and including IEND,
 * after which the stream is left.
 */
public class JngStreamReader extends JNGReader {

    public JngStreamReader(RandomAccessInput ro, long pos) throws IOException {
        // pos is where the first chunk starts; no signature comes before it.
        super(ro, pos);
    }
}
