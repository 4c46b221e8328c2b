package com.cytania.java;

/**
 * Adapts an AWT colour model to ColorModel.
 */
public class CMWrapper extends ColorModel {
    /**
     * Every query below forwards to this model; a null model makes each call throw
     * NullPointerException.
     */
    private final java.awt.image.ColorModel model;

    public CMWrapper(java.awt.image.ColorModel model) {
        this.model = model;
    }

    public int getPixelSize() {
        return model.getPixelSize();
    }

    public int getRed(int pixel) {
        return model.getRed(pixel);
    }

    public int getGreen(int pixel) {
        return model.getGreen(pixel);
    }

    public int getBlue(int pixel) {
        return model.getBlue(pixel);
    }

    public int getRGB(int pixel) {
        return model.getRGB(pixel);
    }
}
