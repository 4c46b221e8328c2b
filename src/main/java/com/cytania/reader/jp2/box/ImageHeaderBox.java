package com.cytania.reader.jp2.box;

import com.cytania.uio.RandomAccessInput;

import java.io.DataOutput;
import java.io.IOException;

/*
   Image header box (ihdr): height, width, number of components, bits per component,
   compression type (7), colourspace unknown and intellectual property flags.
*/
public class ImageHeaderBox extends Box {
    int height;
    int width;
    short componentCount;
    byte bitsPerComponent;
    byte compressionType;
    byte colorspaceUnknown;
    byte intellectualProperty;

    ImageHeaderBox(long length, long offset, byte[] typeBytes, RandomAccessInput rai) throws IOException {
        super(length, offset, typeBytes, rai);
    }

    protected void checkSignature() throws IOException {
        assertEquals(Signature.IMAGE_HEADER);
    }

    /**
     * Reads 14 bytes in file order (height before width). writeBox must keep the same order and
     * widths.
     */
    protected void readData() throws IOException {
        height = rai.readInt();
        width = rai.readInt();
        componentCount = rai.readShort();
        bitsPerComponent = rai.readByte();
        compressionType = rai.readByte();
        colorspaceUnknown = rai.readByte();
        intellectualProperty = rai.readByte();
    }

    public void writeBox(DataOutput output) throws IOException {
        writeHeader(output);
        output.writeInt(height);
        output.writeInt(width);
        output.writeShort(componentCount);
        output.writeByte(bitsPerComponent);
        output.writeByte(compressionType);
        output.writeByte(colorspaceUnknown);
        output.writeByte(intellectualProperty);
    }
}
