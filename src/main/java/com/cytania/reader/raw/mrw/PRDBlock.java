package com.cytania.reader.raw.mrw;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * Picture raw dimensions: version (8 bytes), sensor height and width (the size of the stored mosaic), image
 * height and width, data size (12: packed, 16: a sample in 2 bytes), pixel size, storage method, 3 bytes,
 * Bayer pattern (1: RGGB, 4: GBRG).
 */
public class PRDBlock extends Block {

    /**
     * Must match the first 4 bytes of the block header.
     */
    public static byte[] PRD_SIGNATURE = new byte[]{0x00, 0x50, 0x52, 0x44};

    int width;
    int height;
    int dataSize;
    int pattern;

    public PRDBlock(RandomAccessInput input) throws IOException {
        super(input);
        for (int i = 0; i < PRD_SIGNATURE.length; i++) {
            if (PRD_SIGNATURE[i] != header[i])
                throw new IOException();
        }
        // Skips the version.
        input.skipBytes(8);
        height = input.readUnsignedShort();
        width = input.readUnsignedShort();
        // Skips image height and width; the mosaic has the sensor size.
        input.skipBytes(4);
        dataSize = input.read();
        // Skips pixel size, storage method and 3 bytes.
        input.skipBytes(5);
        pattern = input.readUnsignedShort();
        // Leaves the input at the end of the block, past its 8-byte header.
        input.seek(offset + 8 + size);
    }
}
