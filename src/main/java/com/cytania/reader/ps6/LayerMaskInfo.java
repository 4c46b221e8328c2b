package com.cytania.reader.ps6;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * The layer and mask information section. Only its layer info is read;
 * the input is left at the image data section that follows.
 */
public class LayerMaskInfo {
    int sectionLength;
    /**
     * offset just after the section length
     */
    long startOffset;
    LayerSection layerSection = new LayerSection();

    static class LayerSection {
        LayerInfo layerInfo = new LayerInfo();
    }

    static class LayerInfo {
        int layerCount;
        Layer[] layers = new Layer[0];
        /**
         * for each layer and channel, the offset of the channel data after its compression field
         */
        long[][] layerDataOffsets = new long[0][];
    }

    LayerMaskInfo(RandomAccessInput ro) throws IOException {
        sectionLength = ro.readInt();
        startOffset = ro.getFilePointer();
        LayerInfo info = layerSection.layerInfo;
        // the layer info starts with its own length; a negative count means the
        // first alpha channel of the composite holds its transparency
        if (sectionLength > 0 && ro.readInt() > 0) {
            info.layerCount = Math.abs(ro.readShort());
            info.layers = new Layer[info.layerCount];
            for (int i = 0; i < info.layerCount; i++) {
                info.layers[i] = new Layer(ro);
            }
            // the channel data of all layers follows the records
            info.layerDataOffsets = new long[info.layerCount][];
            // The channel data of the first layer starts right after the last record.
            long pos = ro.getFilePointer();
            for (int i = 0; i < info.layerCount; i++) {
                Layer layer = info.layers[i];
                info.layerDataOffsets[i] = new long[layer.channelCount];
                for (int c = 0; c < layer.channelCount; c++) {
                    // The stored length includes the 2-byte compression field: channels of 100 and
                    // 50 bytes starting at P get offsets P + 2 and P + 102.
                    info.layerDataOffsets[i][c] = pos + 2;
                    pos += layer.channels[c].length;
                }
            }
        }
        // Seeking by the section length skips whatever follows the layer info in this section.
        ro.seek(startOffset + sectionLength);
    }
}
