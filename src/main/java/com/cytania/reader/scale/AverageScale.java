package com.cytania.reader.scale;

import com.cytania.util.Vector;

/**
 * Gives each destination pixel the average of a tw x th block of source pixels (per ARGB channel);
 * with smoothing 0 the block is one pixel (nearest neighbour), with 1 it is the area the pixel covers.
 * Rows are ARGB int[] or 8-bit byte[]; the destination is byte[][] for byte rows.
 */
public class AverageScale extends AbstractScale {
    Object[] source;
    Object destination;
    /**
     * 0 takes one source pixel; 1 averages the area a destination pixel covers.
     */
    float smooth;

    public AverageScale(int srcWidth, int srcHeight, int dstWidth, int dstHeight, boolean bytes, float smooth) {
        this.dstWidth = dstWidth;
        this.dstHeight = dstHeight;
        this.smooth = smooth;
        destination = bytes ? (Object) new byte[dstHeight][dstWidth] : new int[dstHeight][dstWidth];
        setDimensions(srcWidth, srcHeight);
    }

    public void setDimensions(int width, int height) {
        srcWidth = width;
        srcHeight = height;
        scaleX = dstWidth / (float) srcWidth;
        scaleY = dstHeight / (float) srcHeight;
        // Halving with smooth 1: scale 0.5 gives a block of 2. When enlarging, the block stays at
        // 1.
        tw = Math.max(Math.round(smooth / scaleX), 1);
        th = Math.max(Math.round(smooth / scaleY), 1);
    }

    public void setData(Vector data) {
        source = data.toArray();
    }

    public void doScale() {
        // Starts again at the first row, so rows already scaled are done again.
        row = 0;
        finish();
    }

    public void scaleRow() {
        if (row >= dstHeight) {
            return;
        }
        // Clamped so the last rows stay inside the source.
        int y0 = Math.min((int) (row / scaleY), srcHeight - 1);
        // Limited by the rows given so far. With no data set, y1 is 0 and nothing is averaged.
        int y1 = Math.min(y0 + th, source == null ? 0 : source.length);
        for (int x = 0; x < dstWidth; x++) {
            int x0 = Math.min((int) (x / scaleX), srcWidth - 1);
            int x1 = Math.min(x0 + tw, srcWidth);
            int a = 0, r = 0, g = 0, b = 0, n = 0;
            for (int y = y0; y < y1; y++) {
                Object src = source[y];
                // A null row adds nothing.
                for (int i = x0; src != null && i < x1; i++) {
                    // A byte sample lands wholly in b; a, r and g stay 0.
                    int c = src instanceof byte[] ? ((byte[]) src)[i] & 0xff : ((int[]) src)[i];
                    a += c >>> 24;
                    r += c >> 16 & 0xff;
                    g += c >> 8 & 0xff;
                    b += c & 0xff;
                    n++;
                }
            }
            // With no source pixel, the destination pixel keeps its earlier value, 0 at first.
            if (n == 0) {
                continue;
            }
            // Byte rows keep only the blue average, the sample itself. Averages round: 5 over 2
            // pixels gives (5 + 1) / 2 = 3.
            if (destination instanceof byte[][]) {
                ((byte[][]) destination)[row][x] = (byte) ((b + n / 2) / n);
            } else {
                ((int[][]) destination)[row][x] = (a + n / 2) / n << 24 | (r + n / 2) / n << 16 | (g + n / 2) / n << 8 | (b + n / 2) / n;
            }
        }
        // row moves on even when pixels were skipped, so finish always ends.
        row++;
    }

    public Object getDestination() {
        return destination;
    }
}
