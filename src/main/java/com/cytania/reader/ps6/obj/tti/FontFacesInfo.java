package com.cytania.reader.ps6.obj.tti;

import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.ReadUtil;

import java.io.DataOutput;
import java.io.IOException;

/**
 * One font face of the type tool info: mark, font type, font, family and style
 * names, script and the design vector.
 */
public class FontFacesInfo {
    short mark;
    int fontType;
    String fontName;
    String familyName;
    String styleName;
    short script;
    int[] designVector;

    public FontFacesInfo(RandomAccessInput input) throws IOException {
        mark = input.readShort();
        fontType = input.readInt();
        fontName = TypeToolInfo.readPascalString(input);
        familyName = TypeToolInfo.readPascalString(input);
        styleName = TypeToolInfo.readPascalString(input);
        script = input.readShort();
        // The vector is count-prefixed; a count of 0 gives an empty vector.
        designVector = new int[input.readInt()];
        ReadUtil.readFully(input, designVector);
    }

    /**
     * Writes the fields in the order they were read, so a read then write gives the same layout.
     */
    void write(DataOutput output) throws IOException {
        output.writeShort(mark);
        output.writeInt(fontType);
        TypeToolInfo.writePascalString(fontName, output);
        TypeToolInfo.writePascalString(familyName, output);
        TypeToolInfo.writePascalString(styleName, output);
        output.writeShort(script);
        // The count is taken from the array, so replacing designVector keeps it consistent.
        output.writeInt(designVector.length);
        for (int i = 0; i < designVector.length; i++) {
            output.writeInt(designVector[i]);
        }
    }
}
