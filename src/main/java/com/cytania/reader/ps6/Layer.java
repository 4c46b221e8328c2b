package com.cytania.reader.ps6;

import com.cytania.reader.ps6.obj.LayerID;
import com.cytania.reader.ps6.obj.Patterns;
import com.cytania.reader.ps6.obj.PsdObject;
import com.cytania.reader.ps6.obj.UnicodeLayerName;
import com.cytania.reader.ps6.obj.tti.TypeToolInfo;
import com.cytania.uio.RandomAccessInput;
import com.cytania.util.Vector;

import java.io.IOException;

/**
 * A layer record of the layer info section: bounds, channels, blending, name
 * and the tagged blocks of additional layer information.
 */
public class Layer {
    int top;
    int left;
    int bottom;
    int right;
    int channelCount;
    Channel[] channels;
    String name;
    /**
     * tagged blocks (PsdObject) in file order
     */
    Vector objects = new Vector();

    static class Channel {
        int channelId;
        /**
         * length of the channel data, with its compression field
         */
        long length;
    }

    Layer(RandomAccessInput ro) throws IOException {
        top = ro.readInt();
        left = ro.readInt();
        bottom = ro.readInt();
        right = ro.readInt();
        // Unsigned, so counts up to 65535 are read.
        channelCount = ro.readUnsignedShort();
        channels = new Channel[channelCount];
        for (int i = 0; i < channelCount; i++) {
            channels[i] = new Channel();
            channels[i].channelId = ro.readShort();
            // Masked to an unsigned 32-bit value, so a length of 0xFFFFFFFF stays 4294967295
            // rather than -1.
            channels[i].length = ro.readInt() & 0xffffffffL;
        }
        // blend mode signature and key, opacity, clipping, flags, filler
        ro.skipBytes(12);
        int extraLength = ro.readInt();
        // The end is taken before the mask, ranges and name are read, so the final seek lands
        // after all the extra data.
        long extraEnd = ro.getFilePointer() + extraLength;
        // layer mask data, then blending ranges
        ro.skipBytes(ro.readInt());
        ro.skipBytes(ro.readInt());
        // Pascal string padded to a multiple of 4 bytes
        int nameLength = ro.readUnsignedByte();
        byte[] b = new byte[nameLength];
        ro.readFully(b);
        // Decoded with the platform's default charset.
        name = new String(b);
        // The length byte and the name together are padded to a multiple of 4: a 5-byte name skips
        // 2 bytes (1 + 5 + 2 = 8), an empty name skips 3.
        ro.skipBytes(((nameLength + 4) & ~3) - 1 - nameLength);
        // A tagged block header takes 12 bytes; less than that left is padding.
        while (ro.getFilePointer() + 12 <= extraEnd) {
            objects.add(readObject(ro));
        }
        // Lands on the next record even if the blocks stopped short.
        ro.seek(extraEnd);
    }

    /**
     * Peeks at the key after the 4-byte signature, then seeks back so each block is read from its
     * start.
     */
    private static PsdObject readObject(RandomAccessInput ro) throws IOException {
        long pos = ro.getFilePointer();
        byte[] b = new byte[4];
        ro.skipBytes(4);
        ro.readFully(b);
        String key = new String(b);
        ro.seek(pos);
        if (key.equals(UnicodeLayerName.KEY))
            return new UnicodeLayerName(ro);
        if (key.equals(LayerID.KEY))
            return new LayerID(ro);
        if (key.equals(Patterns.KEY))
            return new Patterns(ro);
        if (key.equals(TypeToolInfo.KEY))
            return new TypeToolInfo(ro);
        // Blocks with other keys are kept as plain PsdObjects.
        return new PsdObject(ro);
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getChannelID(int index) {
        return channels[index].channelId;
    }
}
