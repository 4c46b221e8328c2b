package com.cytania.reader.bmp;

import com.cytania.uio.RandomAccessIO;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * BMP file header: "BM", file size, two reserved shorts, offset to the pixel data.
 */
class BMPFileHeader {
    int fileSize;
    int offBits;

    BMPFileHeader(int fileSize, int offBits) {
        this.fileSize = fileSize;
        this.offBits = offBits;
    }

    BMPFileHeader(RandomAccessInput in) throws IOException {
        // The two signature bytes are read past here and not compared.
        in.readShort();
        fileSize = in.readInt();
        // Both reserved shorts are skipped together as one int.
        in.readInt();
        offBits = in.readInt();
    }

    int getOffset2Bits() {
        return offBits;
    }

    void writeValues(RandomAccessIO io) throws IOException {
        // Writes 14 bytes: two signature bytes, then three ints in io's byte order, which must be
        // little endian for BMP.
        io.write('B');
        io.write('M');
        io.writeInt(fileSize);
        // Both reserved shorts, written as one zero int.
        io.writeInt(0);
        io.writeInt(offBits);
    }
}
