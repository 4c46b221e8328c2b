package com.cytania.reader.ps6;

import com.cytania.uio.RandomAccessInput;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The 26-byte PSD file header: signature 8BPS, version 1, 6 reserved bytes,
 * channels, height, width, depth and colour mode.
 */
class PSDFileHeader {
    // 8BPS
    static final byte[] SIGNATURE = {56, 66, 80, 83};

    int channelCount;
    int height;
    int width;
    int bitDepth;
    int colorMode;

    PSDFileHeader(RandomAccessInput ro) throws IOException {
        byte[] b = new byte[4];
        ro.readFully(b);
        // Any version but 1 is rejected with the same message.
        if (!hasSignature(b, 0) || ro.readShort() != 1) {
            throw new IOException("no PSD signature");
        }
        // The reserved bytes are not kept; write puts zeros back.
        ro.skipBytes(6);
        channelCount = ro.readUnsignedShort();
        // Height comes before width in the file.
        height = ro.readInt();
        width = ro.readInt();
        bitDepth = ro.readUnsignedShort();
        colorMode = ro.readUnsignedShort();
    }

    static boolean hasSignature(byte[] b, int off) {
        // A null or too short array gives false, not an exception.
        if (b == null || b.length < off + 4) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            if (b[off + i] != SIGNATURE[i]) {
                return false;
            }
        }
        return true;
    }

    void write(OutputStream os) throws IOException {
        DataOutputStream dos = new DataOutputStream(os);
        dos.write(SIGNATURE);
        dos.writeShort(1);
        dos.write(new byte[6]);
        dos.writeShort(channelCount);
        dos.writeInt(height);
        dos.writeInt(width);
        dos.writeShort(bitDepth);
        dos.writeShort(colorMode);
    }

    int getChannels() {
        return channelCount;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    int getDepth() {
        return bitDepth;
    }

    int getMode() {
        return colorMode;
    }
}
