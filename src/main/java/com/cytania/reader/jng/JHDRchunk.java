/*
 * Holds a JNG header's ten values as final int fields and keeps them in step with a sixteen-byte
 * data block. One constructor encodes given values into that block and computes its checksum. The
 * other two decode the same layout with readInt and readByte, either from a byte array or from a
 * RandomAccessInput span. Both directions use one order: width, height, then eight one-byte
 * fields.
 */
package com.cytania.reader.jng;

import com.cytania.reader.png.chunk.AbstractChunk;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.Transformer;

import java.io.IOException;

/**
 * JNG JHDR chunk, holding general information about the JNG datastream.<br>
 * <br>
 */
public class JHDRchunk extends AbstractChunk {
    public static final int TYPE;
    public final int width;
    public final int height;
    public final int colorType;
    public final int colorDepth;
    public final int compression;
    public final int interlace;
    public final int alphaDepth;
    public final int alphaCompression;
    public final int alphaFilter;
    public final int alphaInterlace;
    public static final String NAME;

    static {
        // the chunk name is stored XOR-encoded with a five-value key
        char[] z = "".toCharArray();
        for (int i = 0; i < z.length; i++) {
            int key;
            switch (i % 5) {
                case (0):
                    key = 113;
                    break;
                case (1):
                    key = 36;
                    break;
                case (2):
                    key = 107;
                    break;
                case (3):
                    key = 30;
                    break;
                default:
                    key = 15;
                    break;
            }
            z[i] = (char) (z[i] ^ key);
        }
        NAME = new String(z).intern();
        TYPE = AbstractChunk.name2int(JHDRchunk.NAME);
    }

    public JHDRchunk(int type, int width, int height, int colorType, int colorDepth,
                     int compression, int interlace, int alphaDepth,
                     int alphaCompression, int alphaFilter, int alphaInterlace) {
        // Sixteen bytes are two four-byte ints plus eight single bytes; the type here is the
        // caller's argument, not TYPE.
        super(type, 16);

        this.width = width;
        this.height = height;
        this.colorType = colorType;
        this.colorDepth = colorDepth;
        this.compression = compression;
        this.interlace = interlace;

        this.alphaDepth = alphaDepth;
        this.alphaCompression = alphaCompression;
        this.alphaFilter = alphaFilter;
        this.alphaInterlace = alphaInterlace;

        data = new byte[length];
        this.p = 0;
        // Each returned index becomes the position where the next field is written.
        p = Transformer.intToByte(width, data, p, true);
        p = Transformer.intToByte(height, data, p, true);
        // Casting keeps only the low eight bits, so a colorType of 300 would be stored as 44.
        data[p++] = (byte) colorType;
        data[p++] = (byte) colorDepth;
        data[p++] = (byte) compression;
        data[p++] = (byte) interlace;

        data[p++] = (byte) alphaDepth;
        data[p++] = (byte) alphaCompression;
        data[p++] = (byte) alphaFilter;
        data[p++] = (byte) alphaInterlace;
        // The checksum is computed only after every byte of the block has been written.
        checksum = computeChecksum();
    }

    /**
     * The reads must stay in the same order as the writes above, or values would land in the wrong
     * fields.
     */
    public JHDRchunk(byte[] data) {
        super(JHDRchunk.TYPE, data);
        width = readInt();
        height = readInt();
        colorType = readByte();
        colorDepth = readByte();
        compression = readByte();
        interlace = readByte();
        alphaDepth = readByte();
        alphaCompression = readByte();
        alphaFilter = readByte();
        alphaInterlace = readByte();
    }

    /**
     * Same decoding as the byte-array constructor, but the chunk type comes from the caller and
     * the bytes come from in at offset.
     */
    public JHDRchunk(int type, RandomAccessInput in, long offset,
                     int dataLength) throws IOException {
        super(type, in, offset, dataLength);
        width = readInt();
        height = readInt();
        colorType = readByte();
        colorDepth = readByte();
        compression = readByte();
        interlace = readByte();
        alphaDepth = readByte();
        alphaCompression = readByte();
        alphaFilter = readByte();
        alphaInterlace = readByte();
    }
}
