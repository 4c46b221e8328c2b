package com.cytania.reader;

import com.cytania.java.Event;

/**
 * How far, in percent, a reader has loaded an image.
 */
public class ProgressEvent extends Event {
    public final int imageIndex;
    public final int percent;

    public ProgressEvent(Object source, int imageIndex, int percent) {
        // Every progress event has id 0, the same as a pixel LoadEvent.
        super(source, 0);
        this.imageIndex = imageIndex;
        this.percent = percent;
    }
}
