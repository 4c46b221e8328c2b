package com.cytania.reader.jp2.box;

import com.cytania.uio.RandomAccessInput;

import java.io.DataOutput;
import java.io.IOException;

/*
   Channel definition box (cdef): the number of definitions (16 bit), then per definition the channel,
   its type (0 colour, 1 opacity, 2 premultiplied opacity) and its association (16 bit each).
*/
public class CDEBox extends Box {
    short[] channels;
    short[] types;
    short[] associations;

    CDEBox(long length, long offset, byte[] typeBytes, RandomAccessInput rai) throws IOException {
        super(length, offset, typeBytes, rai);
    }

    protected void checkSignature() throws IOException {
        assertEquals(Signature.CHANNEL_DEFINITION);
    }

    protected void readData() throws IOException {
        // Read unsigned, so up to 65535 definitions of 6 bytes each.
        int n = rai.readUnsignedShort();
        channels = new short[n];
        types = new short[n];
        associations = new short[n];
        for (int i = 0; i < n; i++) {
            // Stored signed. writeShort writes the same 16 bits back, so 0xFFFF reads as -1 and is
            // written as 0xFFFF.
            channels[i] = rai.readShort();
            types[i] = rai.readShort();
            associations[i] = rai.readShort();
        }
    }

    public void writeBox(DataOutput output) throws IOException {
        writeHeader(output);
        // The count is taken from the array, so it always matches the entries that follow.
        output.writeShort(channels.length);
        for (int i = 0; i < channels.length; i++) {
            output.writeShort(channels[i]);
            output.writeShort(types[i]);
            output.writeShort(associations[i]);
        }
    }
}
