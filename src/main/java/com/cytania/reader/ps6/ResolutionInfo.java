package com.cytania.reader.ps6;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Resource 1005: horizontal resolution (16.16 fixed), its unit (1 = per inch, 2 = per cm),
 * the width unit, then the same three for the vertical direction.
 */
class ResolutionInfo {
    int hRes;
    int hResUnit;
    int vRes;

    ResolutionInfo(ImageResourceBlock irb) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(irb.getData()));
        hRes = in.readInt();
        hResUnit = in.readShort();
        // The width unit is skipped.
        in.readShort();
        vRes = in.readInt();
    }

    int getHorizontalResolution() {
        // Rounds the 16.16 value to the nearest integer: 0x488000 (72.5) becomes 73.
        return (hRes + 0x8000) >> 16;
    }

    int getVerticalResolution() {
        return (vRes + 0x8000) >> 16;
    }

    int getHorizontalResolutionUnit() {
        return hResUnit;
    }
}
