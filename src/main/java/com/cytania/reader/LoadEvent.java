package com.cytania.reader;

import com.cytania.java.Event;
import com.cytania.java.Rectangle;

/**
 * Pixels loaded by a reader (id 0), or the end of a pass (id 2) or of the image (id 3).
 */
public class LoadEvent extends Event {
    public final int imageIndex;
    public final Rectangle area;
    public final int scansize;
    public final ColorInfo colorInfo;
    /** int[], byte[] or byte[][] (one plane per channel) */
    public final Object data;

    public LoadEvent(Object source, int imageIndex, Rectangle area, int scansize, ColorInfo colorInfo, Object data) {
        // Pixel events always carry id 0.
        this(source, imageIndex, area, scansize, colorInfo, data, 0);
    }

    public LoadEvent(Object source, int imageIndex, int id) {
        // Pass-end and image-end events have no area, data or colour info, and scansize 0; check
        // id before reading them.
        this(source, imageIndex, null, 0, null, null, id);
    }

    private LoadEvent(Object source, int imageIndex, Rectangle area, int scansize, ColorInfo colorInfo, Object data, int id) {
        super(source, id);
        this.imageIndex = imageIndex;
        this.area = area;
        this.scansize = scansize;
        this.colorInfo = colorInfo;
        this.data = data;
    }
}
