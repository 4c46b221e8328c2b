package com.cytania.reader;

/**
 * The source an image is read from.
 */
public class IOParameterBlock {
    /**
     * Any object; ImageProcOptions uses it directly when it is already an ImageReader.
     */
    Object source;

    public void setSource(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }
}
