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
        // Taken from the first layer only; an image with no layers throws
        // ArrayIndexOutOfBoundsException.
        return imageInfo.layers[0].width;
    }

    public int getHeight() {
        return imageInfo.layers[0].height;
    }

    protected void loadImage() throws IOException {
        // This adapter is its own consumer, so the producer's pixels pass through the ROI clipping
        // below.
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
     * With a ROI only the rows and columns inside it go on.
     */
    public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {
        if (roi == null) {
            super.setPixels(x, y, w, h, model, pixels, off, scansize);
        } else {
            // Intersects the delivered block with the ROI. Example: block x 0, w 100 and ROI x 30,
            // width 20 give columns 30..50, passed on at x 0.
            int x0 = Math.max(x, roi.x);
            int x1 = Math.min(x + w, roi.x + roi.width);
            int y0 = Math.max(y, roi.y);
            int y1 = Math.min(y + h, roi.y + roi.height);
            // A block wholly outside the ROI is dropped without a call.
            if (x1 > x0 && y1 > y0) {
                // The offset skips y0 - y rows and x0 - x columns of the block; only x is shifted
                // by the ROI origin.
                super.setPixels(x0 - roi.x, y0, x1 - x0, y1 - y0, model, pixels, off + (y0 - y) * scansize + x0 - x, scansize);
            }
        }
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
        if (roi == null) {
            super.setPixels(x, y, w, h, model, pixels, off, scansize);
        } else {
            int x0 = Math.max(x, roi.x);
            int x1 = Math.min(x + w, roi.x + roi.width);
            int y0 = Math.max(y, roi.y);
            int y1 = Math.min(y + h, roi.y + roi.height);
            // Same clipping as the byte version, on int pixels.
            if (x1 > x0 && y1 > y0) {
                super.setPixels(x0 - roi.x, y0, x1 - x0, y1 - y0, model, pixels, off + (y0 - y) * scansize + x0 - x, scansize);
            }
        }
    }
}
