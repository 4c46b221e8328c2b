package com.cytania.reader.tga;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * The TARGA 2.0 extension area (495 bytes: size, author, comments, dates, gamma, postage stamp offset ...),
 * kept as stored.
 */
class TargaExtension {
    byte[] data = new byte[495];

    TargaExtension(RandomAccessInput in) throws IOException {
        in.readFully(data);
    }
}
