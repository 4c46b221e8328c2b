package com.cytania.reader;

/**
 * Size of one layer of an image.
 */
public class LayerInfo {
    int width;
    int height;

    /**
     * No range check: zero or negative sizes are stored as given.
     */
    public LayerInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
