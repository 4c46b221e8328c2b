package com.cytania.reader;

/**
 * Colour and layers of one image of a file.
 */
public class ImageInfo {
    ColorInfo colorInfo;
    LayerInfo[] layers;
    /**
     * Not set by the constructor, so false until assigned.
     */
    boolean antiAliasing;

    public ImageInfo(ColorInfo colorInfo, LayerInfo[] layers) {
        this.colorInfo = colorInfo;
        this.layers = layers;
    }
}
