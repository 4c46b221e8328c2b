package com.cytania.reader.pro;

import com.cytania.java.ColorModel;

/**
 * Colour model of a ColorTable: a pixel is an index into the table, whose RGB value
 * the base model splits into components.
 */
public class ColorTableColorModel extends ColorModel {
    ColorModel base;
    ColorTable table;

    public ColorTableColorModel(ColorModel base, ColorTable table) {
        this.base = base;
        this.table = table;
    }

    public int getPixelSize() {
        // The bit depth is that of the table, not of the base model.
        return table.bitDepth;
    }

    public int getRed(int pixel) {
        // pixel to table RGB, then split by the base model, so the base model must treat RGB
        // values as its pixels.
        return base.getRed(getRGB(pixel));
    }

    public int getGreen(int pixel) {
        return base.getGreen(getRGB(pixel));
    }

    public int getBlue(int pixel) {
        return base.getBlue(getRGB(pixel));
    }

    public int getRGB(int pixel) {
        return table.getRGB(pixel);
    }
}
