package com.cytania.reader.ps6.obj.tti;

import com.cytania.uio.RandomAccessInput;

import java.io.DataOutput;
import java.io.IOException;

/**
 * The text of the type tool info: type, scaling, character count, placement and
 * selection, then per line its character count, orientation, alignment, character and style.
 */
public class TextInfo {
    short type;
    /**
     * scaling, sequence number, horizontal and vertical placement, selection start and end
     */
    int[] values = new int[6];
    int[] lineCharCounts;
    /**
     * orientation, alignment, character and style of each line
     */
    short[][] lines;

    public TextInfo(RandomAccessInput input) throws IOException {
        type = input.readShort();
        for (int i = 0; i < values.length; i++) {
            values[i] = input.readInt();
        }
        // The line count is a signed short.
        int count = input.readShort();
        lineCharCounts = new int[count];
        // Each line has four shorts: orientation, alignment, character and style.
        lines = new short[count][4];
        for (int i = 0; i < count; i++) {
            lineCharCounts[i] = input.readInt();
            for (int j = 0; j < 4; j++) {
                lines[i][j] = input.readShort();
            }
        }
    }

    void write(DataOutput output) throws IOException {
        output.writeShort(type);
        for (int i = 0; i < values.length; i++) {
            output.writeInt(values[i]);
        }
        // The count comes from lines, so lines and lineCharCounts must keep the same length.
        output.writeShort(lines.length);
        for (int i = 0; i < lines.length; i++) {
            output.writeInt(lineCharCounts[i]);
            for (int j = 0; j < 4; j++) {
                output.writeShort(lines[i][j]);
            }
        }
    }
}
