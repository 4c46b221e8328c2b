package com.cytania.reader.jng;

import com.cytania.reader.FilteredImageProducerAdapter;

import java.awt.image.ColorModel;
import java.io.IOException;

/**
 * Produces a JNG image with alpha: the pixels of the JPEG's producer, as ARGB with the alpha samples put in.
 */
class JngImageProducer extends FilteredImageProducerAdapter {
    /**
     * Its getAlphaReader() supplies the alpha samples, which loadImage reads before any pixels
     * arrive.
     */
    JNGReader reader;
    /**
     * one alpha byte per pixel, read when the image is loaded
     */
    byte[] alpha;

    JngImageProducer(JNGReader reader) throws IOException {
        // The size comes from the file's first image, so width and height match the alpha array's
        // row layout.
        super(reader.getFileInfo().getImageInfo(0));
        this.reader = reader;
        // Pixels always leave this producer as default ARGB, whatever model the JPEG's producer
        // used.
        sourceColorModel = ColorModel.getRGBdefault();
    }

    protected void loadImage() throws IOException {
        // Must run before super.loadImage(): setPixels indexes alpha for every pixel and would
        // fail on null.
        alpha = JNGReader.readAlpha(reader.getAlphaReader().getProducer(0));
        super.loadImage();
    }

    public void setColorModel(ColorModel model) {
        // The model given is ignored, since every setPixels call forwards default ARGB.
        super.setColorModel(ColorModel.getRGBdefault());
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {
        // Byte pixels are expanded to RGB through their own model, then merged with alpha by the
        // int version.
        int[] rgb = new int[w * h];
        for (int r = 0; r < h; r++) {
            for (int i = 0; i < w; i++) {
                rgb[r * w + i] = model.getRGB(pixels[off + r * scansize + i] & 0xff);
            }
        }
        setPixels(x, y, w, h, ColorModel.getRGBdefault(), rgb, 0, w);
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
        int width = getWidth();
        int[] argb = new int[w * h];
        for (int r = 0; r < h; r++) {
            for (int i = 0; i < w; i++) {
                // The source alpha is dropped and replaced by the file's alpha, indexed row by row
                // over the full width: width 100, pixel (5, 2) gives index 205.
                argb[r * w + i] = model.getRGB(pixels[off + r * scansize + i]) & 0xffffff
                        | (alpha[(y + r) * width + x + i] & 0xff) << 24;
            }
        }
        super.setPixels(x, y, w, h, ColorModel.getRGBdefault(), argb, 0, w);
    }
}
