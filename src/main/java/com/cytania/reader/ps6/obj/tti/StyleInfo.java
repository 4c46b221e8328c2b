package com.cytania.reader.ps6.obj.tti;

import com.cytania.uio.RandomAccessInput;

import java.io.DataOutput;
import java.io.IOException;

/**
 * One style of the type tool info: mark, face mark, size, tracking, kerning, leading,
 * base shift, auto kern, a byte present up to font version 5, and rotation.
 */
public class StyleInfo {
    /**
     * Passed in rather than read; it decides whether the byte extra is present.
     */
    short fontVersion;
    short mark;
    short faceMark;
    int size;
    int tracking;
    int kerning;
    int leading;
    int baseShift;
    byte autoKern;
    byte extra;
    byte rotate;

    public StyleInfo(short fontVersion, RandomAccessInput input) throws IOException {
        this.fontVersion = fontVersion;
        mark = input.readShort();
        faceMark = input.readShort();
        size = input.readInt();
        tracking = input.readInt();
        kerning = input.readInt();
        leading = input.readInt();
        baseShift = input.readInt();
        autoKern = input.readByte();
        // The byte is in the data only up to font version 5.
        if (fontVersion <= 5) {
            extra = input.readByte();
        }
        rotate = input.readByte();
    }

    void write(DataOutput output) throws IOException {
        output.writeShort(mark);
        output.writeShort(faceMark);
        output.writeInt(size);
        output.writeInt(tracking);
        output.writeInt(kerning);
        output.writeInt(leading);
        output.writeInt(baseShift);
        output.writeByte(autoKern);
        // The same version test as the constructor, so the written layout matches the one read.
        if (fontVersion <= 5) {
            output.writeByte(extra);
        }
        output.writeByte(rotate);
    }
}
