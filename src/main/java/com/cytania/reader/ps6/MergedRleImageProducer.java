package com.cytania.reader.ps6;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * Produces the composite image stored with PackBits: the byte counts of all rows
 * of all channels, then the compressed rows in the same order.
 */
class MergedRleImageProducer extends MergedImageProducer {
    /**
     * offset of each compressed row, channel by channel
     */
    long[] rowOffsets;

    MergedRleImageProducer(PSDReader reader) throws IOException {
        this(reader, -1);
    }

    MergedRleImageProducer(PSDReader reader, int bank) throws IOException {
        super(reader, bank);
        // The count table covers every channel of the file, not only those read, so it is sized
        // from the header.
        rowOffsets = readRowOffsets(input, dataStart, reader.fileHeader.getChannels() * imageHeight);
    }

    /**
     * @return the offsets of count compressed rows whose byte counts start at offset
     */
    static long[] readRowOffsets(RandomAccessInput input, long offset, int count) throws IOException {
        long[] offsets = new long[count];
        input.seek(offset);
        // The rows start after 2 bytes per count: 3 channels of 100 rows put them 600 bytes after
        // offset.
        long pos = offset + 2L * count;
        for (int i = 0; i < count; i++) {
            offsets[i] = pos;
            pos += input.readUnsignedShort();
        }
        return offsets;
    }

    /**
     * Decodes PackBits from input until row is full.
     */
    static void unpackBits(RandomAccessInput input, byte[] row) throws IOException {
        int pos = 0;
        while (pos < row.length) {
            int n = input.readByte();
            // 0 to 127 copies the next n + 1 bytes as they are.
            if (n >= 0) {
                input.readFully(row, pos, n + 1);
                pos += n + 1;
            } else if (n != -128) {
                byte b = input.readByte();
                for (int i = 0; i < 1 - n; i++) {
                    row[pos++] = b;
                }
            }
        }
    }

    void readRow(int y) throws IOException {
        for (int c = 0; c < channels.length; c++) {
            // Same order as the count table: all rows of a channel, then the next channel.
            input.seek(rowOffsets[channels[c] * imageHeight + y]);
            unpackBits(input, (byte[]) channelRows[c]);
        }
    }
}
