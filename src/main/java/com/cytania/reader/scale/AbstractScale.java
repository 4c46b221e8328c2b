package com.cytania.reader.scale;

import com.cytania.util.Vector;

/**
 * Base of the resamplers: scales source rows (ARGB int[] or 8-bit byte[]) into a destination image,
 * all at once (doScale) or one destination row at a time (scaleRow).
 */
public abstract class AbstractScale {
    public int srcWidth;
    public int srcHeight;
    public int dstWidth;
    public int dstHeight;
    /** width and height of the source block read for one destination pixel */
    public int tw;
    public int th;
    /** next destination row of scaleRow */
    public int row;
    /**
     * Destination size over source size: 0.5 when halving.
     */
    public float scaleX;
    public float scaleY;

    /**
     * Sets the source size and derives scale and block size from it.
     */
    public abstract void setDimensions(int width, int height);

    /**
     * @param data source rows, element i being source row i
     */
    public abstract void setData(Vector data);

    public abstract void doScale();

    /**
     * Scales destination row row and moves row on.
     */
    public abstract void scaleRow();

    public abstract Object getDestination();

    /**
     * Scales the destination rows not scaled yet.
     */
    public void finish() {
        // Once all rows are done, another call does nothing.
        while (row < dstHeight) {
            scaleRow();
        }
    }
}
