package com.cytania.reader.tga;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * The TARGA 2.0 extension area (495 bytes: size, author, comments, dates, gamma, postage stamp offset ...),
 * read, not kept.
 */
class TargaExtension {

    TargaExtension(RandomAccessInput in) throws IOException {
        // Moves the input past the 495 bytes of the area.
        in.readFully(new byte[495]);
    }
}
