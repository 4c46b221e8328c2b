package com.cytania.reader.jp2.box;

import com.cytania.uio.RandomAccessInput;

import java.io.DataOutput;
import java.io.IOException;

/*
   Bits per component box (bpcc): one byte per component, the bit depth - 1 (bit 7: signed).
*/
public class BPCBox extends Box {
    byte[] bitsPerComponent;

    BPCBox(long length, long offset, byte[] typeBytes, RandomAccessInput rai) throws IOException {
        super(length, offset, typeBytes, rai);
    }

    protected void checkSignature() throws IOException {
        assertEquals(Signature.BITS_PER_COMPONENT);
    }

    protected void readData() throws IOException {
        // One byte per component. 0x07 is 8 bits unsigned, 0x87 is 8 bits signed.
        bitsPerComponent = new byte[(int) getDataLength()];
        rai.readFully(bitsPerComponent);
    }

    public void writeBox(DataOutput output) throws IOException {
        writeHeader(output);
        // Writes back exactly the bytes read, so a read box round-trips.
        output.write(bitsPerComponent);
    }
}
