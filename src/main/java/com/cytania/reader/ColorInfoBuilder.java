package com.cytania.reader;

import com.cytania.reader.pro.ColorTable;

/**
 * Builds a ColorInfo. A colour table makes the colour space indexed (14).
 */
public class ColorInfoBuilder {
    private int colorSpace;
    private int[] bitsPerSample;
    private ColorTable colorTable;
    private String[] colorNames;

    public ColorInfoBuilder setColorSpace(int colorSpace) {
        this.colorSpace = colorSpace;
        return this;
    }

    public ColorInfoBuilder setBitsPerSample(int[] bitsPerSample) {
        this.bitsPerSample = bitsPerSample;
        return this;
    }

    public ColorInfoBuilder setColorTable(ColorTable colorTable) {
        this.colorTable = colorTable;
        // Forces colour space 14 over any earlier setColorSpace; a later setColorSpace overrides
        // it again.
        colorSpace = 14;
        return this;
    }

    public ColorInfoBuilder setColorNames(String[] colorNames) {
        this.colorNames = colorNames;
        return this;
    }

    public ColorInfo create() {
        ColorInfo info = new ColorInfo();
        info.colorSpace = colorSpace;
        // Throws NullPointerException unless setBitsPerSample was called; the clone keeps later
        // changes to the caller's array out of the info.
        info.bitsPerSample = bitsPerSample.clone();
        info.colorTable = colorTable;
        info.colorNames = colorNames != null ? colorNames : ColorInfo.getColorNames(colorSpace);
        return info;
    }
}
