package com.cytania.reader.ps6;

import java.io.IOException;

/**
 * Produces a layer whose channels are stored with PackBits: each channel starts
 * with the byte counts of its rows, then the compressed rows.
 */
class RleChannelImageProducer extends ChannelImageProducer {
    /**
     * offsets of the compressed rows of each layer channel, read when first needed
     */
    long[][] rowOffsets;

    public RleChannelImageProducer(PSDReader reader, int layerIndex) throws IOException {
        super(reader, layerIndex);
        // Row offsets of each channel are read the first time one of its rows is needed.
        rowOffsets = new long[layerChannelCount][];
    }

    public RleChannelImageProducer(PSDReader reader, int layerIndex, int channelToRead) throws IOException {
        super(reader, layerIndex, channelToRead);
        rowOffsets = new long[layerChannelCount][];
    }

    protected void readRow(int[] pixels, int y) throws IOException {
        for (int c = 0; c < channelRows.length; c++) {
            int index = channelIndices[c];
            if (rowOffsets[index] == null) {
                // The byte counts of a layer channel start right after its compression field, one
                // per row.
                rowOffsets[index] = MergedRleImageProducer.readRowOffsets(input, reader.layerDataOffsets[layerIndex][index], imageHeight);
            }
            input.seek(rowOffsets[index][y]);
            MergedRleImageProducer.unpackBits(input, (byte[]) channelRows[c]);
        }
        // With null pixels the rows are only decoded into channelRows.
        if (pixels != null) {
            converter.convert(pixels, 0, channelRows, pixels.length);
        }
    }
}
