package com.cytania.reader.jp2.box;

import com.cytania.uio.RandomAccessInput;

import java.io.DataOutput;
import java.io.IOException;

/*
   Component mapping box (cmap): per channel the component (16 bit), the mapping type (0 direct, 1 palette)
   and the palette column (8 bit each).
*/
public class CMPBox extends Box {
    short[] components;
    byte[] mappingTypes;
    byte[] paletteColumns;

    CMPBox(long length, long offset, byte[] typeBytes, RandomAccessInput rai) throws IOException {
        super(length, offset, typeBytes, rai);
    }

    protected void checkSignature() throws IOException {
        assertEquals(Signature.COMPONENT_MAPPING);
    }

    protected void readData() throws IOException {
        // Each entry is 4 bytes, so 12 data bytes give 3 entries. Bytes past a multiple of 4 are
        // not read.
        int n = (int) (getDataLength() / 4);
        components = new short[n];
        mappingTypes = new byte[n];
        paletteColumns = new byte[n];
        for (int i = 0; i < n; i++) {
            components[i] = rai.readShort();
            mappingTypes[i] = rai.readByte();
            paletteColumns[i] = rai.readByte();
        }
    }

    public void writeBox(DataOutput output) throws IOException {
        writeHeader(output);
        // No count is written. The reader derives it from the box length, so the order must match
        // readData.
        for (int i = 0; i < components.length; i++) {
            output.writeShort(components[i]);
            output.writeByte(mappingTypes[i]);
            output.writeByte(paletteColumns[i]);
        }
    }
}
