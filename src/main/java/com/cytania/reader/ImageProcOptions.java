package com.cytania.reader;

import java.awt.Rectangle;
import java.io.IOException;

/**
 * Which image of a source to read, and how.
 */
public class ImageProcOptions extends IOParameterBlock {
    int index;
    Rectangle roi;
    Object scale;

    public ImageReader getImageReader() throws IOException {
        // A source that is already a reader is used as it is; anything else goes to ReaderFactory
        // with these options.
        if (source instanceof ImageReader) {
            return (ImageReader) source;
        }
        return ReaderFactory.createReader(this);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setRoi(Rectangle roi) {
        this.roi = roi;
    }

    public Rectangle getRoi() {
        return roi;
    }

    public void setScale(Object scale) {
        this.scale = scale;
    }

    public Object getScale() {
        return scale;
    }
}
