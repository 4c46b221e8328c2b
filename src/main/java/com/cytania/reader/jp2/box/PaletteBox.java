package com.cytania.reader.jp2.box;

import com.cytania.uio.RandomAccessInput;

import java.io.DataOutput;
import java.io.IOException;

/*
   Palette box (pclr): number of entries (16 bit), number of columns (8 bit), the bit depth - 1 of each column
   (bit 7: signed), then the entries, each value in as many bytes as its column's depth needs.
*/
public class PaletteBox extends Box {
    short entryCount;
    byte[] bitDepths;
    int[][] entries;

    PaletteBox(long length, long offset, byte[] typeBytes, RandomAccessInput rai) throws IOException {
        super(length, offset, typeBytes, rai);
    }

    protected void checkSignature() throws IOException {
        assertEquals(Signature.PALETTE);
    }

    private int byteCount(int column) {
        // The low 7 bits hold depth - 1, so 0x07 (8 bits) needs 1 byte, 0x0F (16 bits) needs 2
        // bytes, and 0x87 (8 bits signed) needs 1 byte.
        return ((bitDepths[column] & 0x7F) + 8) / 8;
    }

    protected void readData() throws IOException {
        entryCount = rai.readShort();
        bitDepths = new byte[rai.readUnsignedByte()];
        rai.readFully(bitDepths);
        // entryCount is a signed short, masked so 0x8000..0xFFFF still count as 32768..65535
        // entries.
        entries = new int[entryCount & 0xFFFF][bitDepths.length];
        for (int j = 0; j < entries.length; j++) {
            for (int i = 0; i < bitDepths.length; i++) {
                for (int k = byteCount(i); k > 0; k--) {
                    // Multi-byte values are big-endian: bytes 0x01 0x2C give 300.
                    entries[j][i] = entries[j][i] << 8 | rai.readUnsignedByte();
                }
            }
        }
    }

    public void writeBox(DataOutput output) throws IOException {
        writeHeader(output);
        output.writeShort(entryCount);
        output.writeByte(bitDepths.length);
        output.write(bitDepths);
        for (int j = 0; j < entries.length; j++) {
            for (int i = 0; i < bitDepths.length; i++) {
                for (int k = byteCount(i) - 1; k >= 0; k--) {
                    // Most significant byte first, mirroring readData. writeByte keeps only the
                    // low 8 bits of each shift.
                    output.writeByte(entries[j][i] >> 8 * k);
                }
            }
        }
    }
}
