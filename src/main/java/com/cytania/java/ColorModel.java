package com.cytania.java;

/**
 * Maps pixel values to colour components.
 */
public abstract class ColorModel {

    /**
     * Each call wraps the AWT default RGB model in a new CMWrapper.
     */
    public static ColorModel getRGBdefault() {
        return new CMWrapper(java.awt.image.ColorModel.getRGBdefault());
    }

    public abstract int getPixelSize();

    public abstract int getRed(int pixel);

    public abstract int getGreen(int pixel);

    public abstract int getBlue(int pixel);

    public abstract int getRGB(int pixel);
}
