package com.cytania.reader;

import com.cytania.java.CMWrapper;
import com.cytania.java.Dimension;
import com.cytania.reader.scale.AbstractScale;
import com.cytania.reader.scale.AverageScale;
import com.cytania.reader.tiff.Rational;
import com.cytania.uio.io.BitInputStream;
import com.cytania.util.Vector;

import java.io.ByteArrayInputStream;

/**
 * Keeps the rows an ImageProducerAdapter receives and scales them.
 */
class ScaleBuffer {
    boolean scaling;
    /** the scale factors follow from the target size once the image size is known */
    boolean computeOnResize;
    /** the scaled size follows from the scale factors once the image size is known */
    boolean adjustOnResize;
    boolean optionFlag;
    /** smooth while scaling unless setSmooth says otherwise */
    boolean antiAliasing;
    int scaledWidth;
    int scaledHeight;
    int width;
    int height;
    Rational xResolution;
    Rational yResolution;
    Rows rows;

    private float scaleX = 1;
    private float scaleY = 1;
    private Dimension target;
    private Float smooth;
    /** image row of the first row in rows */
    private int startRow;
    /** set when byte rows are to be scaled as RGB */
    private CMWrapper colorModel;
    private AbstractScale scale;

    ScaleBuffer(int width, int height) {
        this.width = width;
        this.height = height;
        // Capacity is the image height; pushing more rows than that throws.
        rows = new Rows(height);
    }

    void setDimensions(int width, int height) {
        // The same size keeps the rows; a new size drops them because they no longer fit.
        if (width != this.width || height != this.height) {
            this.width = width;
            this.height = height;
            reset();
        }
    }

    /**
     * Drops the rows and the scaled image.
     */
    void reset() {
        rows = new Rows(height);
        startRow = 0;
        // With colorModel and scale cleared, getCurrentScale rebuilds from the next rows.
        colorModel = null;
        scale = null;
    }

    float getScaleX() {
        return scaleX;
    }

    float getScaleY() {
        return scaleY;
    }

    void setScaleX(float f) {
        scaleX = f;
        scaleBy();
    }

    void setScaleY(float f) {
        scaleY = f;
        scaleBy();
    }

    void setScale(int scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    private void scaleBy() {
        scaling = scaleX != 1 || scaleY != 1;
        computeOnResize = false;
        adjustOnResize = true;
        // At least 1 pixel: width 3 at factor 0.1 rounds to 0 and is kept as 1.
        scaledWidth = Math.max(1, Math.round(width * scaleX));
        scaledHeight = Math.max(1, Math.round(height * scaleY));
    }

    /**
     * Scales to the given size.
     */
    void setScale(Dimension d) {
        target = d;
        scaling = true;
        computeOnResize = true;
        adjustOnResize = false;
        // With no image size yet, the factors wait for computeScale.
        if (width > 0 && height > 0) {
            fit(width, height);
        }
    }

    private void fit(int w, int h) {
        // Each axis gets its own factor, so the aspect ratio is not kept: 200x100 to 50x50 gives
        // 0.25 and 0.5.
        scaleX = target.width / (float) w;
        scaleY = target.height / (float) h;
        scaledWidth = target.width;
        scaledHeight = target.height;
    }

    /**
     * @param f 0 or null: nearest pixel; 1: average of the area a scaled pixel covers
     */
    void setSmooth(Float f) {
        smooth = f;
        scale = null;
    }

    /**
     * A new image of the given size begins: scale factors from the target size.
     */
    void computeScale(int w, int h) {
        reset();
        fit(w, h);
    }

    void computeScale() {
        computeScale(width, height);
    }

    /**
     * A new image of the given size begins: scaled size from the scale factors.
     */
    void adjustScale(int w, int h) {
        reset();
        scaledWidth = Math.max(1, Math.round(w * scaleX));
        scaledHeight = Math.max(1, Math.round(h * scaleY));
    }

    /**
     * @return the scale of the current size, over all rows if all are here
     */
    AbstractScale getCurrentScale() {
        // Rebuilt whenever the scaled size changes; rows scaled so far are discarded.
        if (scale == null || scale.dstWidth != scaledWidth || scale.dstHeight != scaledHeight) {
            // An explicit smooth value wins; otherwise antiAliasing picks 1 or 0.
            float s = smooth != null ? smooth.floatValue() : antiAliasing ? 1 : 0;
            // Byte rows are scaled as bytes only while no colour model turns them into RGB.
            scale = new AverageScale(width, height, scaledWidth, scaledHeight, colorModel == null && rows.peekR(0) instanceof byte[], s);
            // With every row present from row 0, the whole image is scaled at once; otherwise
            // scaleRows goes row by row.
            if (startRow == 0 && rows.size() == height) {
                scale.setData(data());
                scale.doScale();
            }
        }
        return scale;
    }

    /**
     * @return the int rows scaled, none if there is no scaling (the rows went out as they came)
     */
    int[][] scaleIntRows() {
        return scaling ? (int[][]) getCurrentScale().getDestination() : new int[0][];
    }

    /**
     * @return the byte rows turned into RGB by the model and scaled, none if there is no scaling
     */
    Object convertRows(CMWrapper cm) {
        if (!scaling) {
            return new int[0][];
        }
        if (colorModel == null) {
            colorModel = cm;
            // Forces a rebuild so the byte rows are scaled as RGB; later models are ignored until
            // reset.
            scale = null;
        }
        return getCurrentScale().getDestination();
    }

    int getStartRow() {
        return startRow;
    }

    /**
     * @return image rows needed (exclusive) for the next scaled row
     */
    int getRowUpper() {
        AbstractScale s = getCurrentScale();
        if (s.row >= s.dstHeight) {
            return 0;
        }
        // Source row of the next scaled row plus the filter height th, capped at height. Example:
        // row 3, scaleY 0.5, th 2 give 6 + 2 = 8.
        return Math.min(height, Math.min((int) (s.row / s.scaleY), height - 1) + s.th);
    }

    /**
     * Scales the rows the received rows allow, then drops the rows no scaled row needs any more.
     */
    void scaleRows() {
        AbstractScale s = getCurrentScale();
        s.setData(data());
        // Stops at the first scaled row whose source rows have not all arrived.
        while (s.row < s.dstHeight && getRowUpper() <= startRow + rows.size()) {
            s.scaleRow();
        }
        // First image row that the next scaled row reads; rows before it are dropped.
        int first = s.row < s.dstHeight ? (int) (s.row / s.scaleY) : height;
        // Clamped to 0 and to the rows held, so drop never goes past the buffer.
        int n = Math.max(0, Math.min(first - startRow, rows.size()));
        rows.drop(n);
        startRow += n;
    }

    /**
     * @return the rows by image row, null for the dropped ones
     */
    private Vector data() {
        Vector v = new Vector(startRow + rows.size());
        // Leading nulls keep each index equal to its image row.
        v.setSize(startRow);
        for (int i = 0; i < rows.size(); i++) {
            Object row = rows.peekR(i);
            v.addElement(colorModel != null && row instanceof byte[] ? toRGB((byte[]) row) : row);
        }
        return v;
    }

    private int[] toRGB(byte[] row) {
        int bits = colorModel.getPixelSize();
        BitInputStream in = new BitInputStream(new ByteArrayInputStream(row));
        in.setBitsToRead(bits);
        // A row of 3 bytes at 4 bits gives 6 pixels; padding pixels at the end of a row are
        // converted too.
        int[] rgb = new int[row.length * 8 / bits];
        for (int x = 0; x < rgb.length; x++) {
            rgb[x] = colorModel.getRGB(ArrayImageConsumer.readPixel(in));
        }
        return rgb;
    }

    /**
     * Rows in the order they came, at most as many as the image has.
     */
    static class Rows {
        private Object[] data;
        private int count;

        Rows(int capacity) {
            data = new Object[capacity];
        }

        /**
         * @throws ArrayIndexOutOfBoundsException when full
         */
        void push(Object row) {
            data[count] = row;
            count++;
        }

        /**
         * @return row i, counted from the oldest; null if there is none
         */
        Object peekR(int i) {
            return i < count ? data[i] : null;
        }

        int size() {
            return count;
        }

        void drop(int n) {
            // Shifts the remaining rows to the front; n must be between 0 and size.
            System.arraycopy(data, n, data, 0, count - n);
            // Clears the freed slots so the dropped rows can be collected.
            for (int i = count - n; i < count; i++) {
                data[i] = null;
            }
            count -= n;
        }
    }
}
