package com.cytania.reader.ps6;

import com.cytania.uio.RandomAccessInput;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The colour mode data section: the palette of indexed images
 * (256 red, then 256 green, then 256 blue values) or the duotone data.
 */
public class ColorModeData {
    byte[] data;
    /**
     * red, green and blue planes of the palette, null if there is none
     */
    byte[][] palette;

    ColorModeData(RandomAccessInput ro) throws IOException {
        // The section starts with its own length; a length of 0 gives empty data and no palette.
        data = new byte[ro.readInt()];
        ro.readFully(data);
        // Only a section of exactly 768 bytes, 3 × 256, is taken as a palette; other data stays
        // raw.
        if (data.length == 768) {
            palette = new byte[3][256];
            for (int i = 0; i < 3; i++) {
                System.arraycopy(data, i * 256, palette[i], 0, 256);
            }
        }
    }

    void write(OutputStream os) throws IOException {
        DataOutputStream dos = new DataOutputStream(os);
        // write uses data, so changes made only to the palette copy are not written.
        dos.writeInt(data.length);
        dos.write(data);
    }
}
