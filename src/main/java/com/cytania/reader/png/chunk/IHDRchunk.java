package com.cytania.reader.png.chunk;

import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.Transformer;

import java.io.IOException;

/**
 * Image header: size, bit depth, colour type and interlace method.
 */
public class IHDRchunk extends AbstractChunk {
    public static final String NAME = "IHDR";
    public static final int TYPE = name2int(NAME);
    public final int width;
    public final int height;
    public final int bitDepth;
    public final int colorType;
    public final int interlace;

    public IHDRchunk(int width, int height, int bitDepth, int colorType, int interlace) {
        // 13 bytes: width and height of 4 bytes each, then bit depth, colour type, compression,
        // filter and interlace.
        super(TYPE, 13);
        this.width = width;
        this.height = height;
        this.bitDepth = bitDepth;
        this.colorType = colorType;
        this.interlace = interlace;
        data = new byte[length];
        p = Transformer.intToByte(width, data, p, true);
        p = Transformer.intToByte(height, data, p, true);
        data[p++] = (byte) bitDepth;
        data[p++] = (byte) colorType;
        // Compression and filter method are always written as 0.
        data[p++] = 0;
        data[p++] = 0;
        data[p++] = (byte) interlace;
        // super(TYPE, 13) leaves the checksum unset, so it is computed once the data is complete.
        checksum = computeChecksum();
    }

    public IHDRchunk(RandomAccessInput in, long offset, int length) throws IOException {
        super(TYPE, in, offset, length);
        // Parsed in the constructor rather than in init() because the fields are final; the data
        // is already cached here.
        width = readInt();
        height = readInt();
        bitDepth = readByte();
        colorType = readByte();
        p += 2; // compression and filter method
        interlace = readByte();
    }
}
