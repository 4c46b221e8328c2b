package com.cytania.reader;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.IOException;

/**
 * Producer that takes its pixels from another producer, so that it adds ROI, channel, scaling
 * and histogram to that producer. The other producer must deliver while startProduction runs.
 */
public class FilteredImageProducerAdapter extends ImageProducerAdapter implements ImageConsumer {
    protected ImageProducer producer;

    public FilteredImageProducerAdapter(ImageInfo imageInfo) {
        super(imageInfo);
    }

    public void setProducer(ImageProducer producer) {
        this.producer = producer;
    }

    public int getWidth() {
        return imageInfo.layers[0].width;
    }

    public int getHeight() {
        return imageInfo.layers[0].height;
    }

    protected void loadImage() throws IOException {
        producer.startProduction(this);
    }

    /**
     * With a ROI the size is that of the ROI.
     */
    public void setDimensions(int width, int height) {
        if (roi == null) {
            super.setDimensions(width, height);
        } else {
            super.setDimensions(roi.width, roi.height);
        }
    }

    /**
     * With a ROI only the columns inside it go on (the rows are cut by ImageProducerAdapter).
     */
    public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {
        if (roi == null) {
            super.setPixels(x, y, w, h, model, pixels, off, scansize);
        } else {
            int x0 = Math.max(x, roi.x);
            int x1 = Math.min(x + w, roi.x + roi.width);
            if (x1 > x0) {
                super.setPixels(x0 - roi.x, y, x1 - x0, h, model, pixels, off + x0 - x, scansize);
            }
        }
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
        if (roi == null) {
            super.setPixels(x, y, w, h, model, pixels, off, scansize);
        } else {
            int x0 = Math.max(x, roi.x);
            int x1 = Math.min(x + w, roi.x + roi.width);
            if (x1 > x0) {
                super.setPixels(x0 - roi.x, y, x1 - x0, h, model, pixels, off + x0 - x, scansize);
            }
        }
    }
}
