/*
 * Applies a square minimum, median or maximum filter to a rectangular 2-D array of packed ARGB
 * ints, ranking each 8-bit channel separately. filter records the source and its size, and
 * initWindows sizes four per-channel windows and picks the rank index from the type. The row loop
 * then visits each window position: fillWindow unpacks the neighbourhood into the windows, and
 * medianOfWindow sorts them and repacks the chosen rank. The current row and the windows live in
 * fields, so calls on one instance must not overlap.
 */
package com.cytania.reader.pro.filter;

import com.cytania.java.EventSource;

/**
 * Filter for RGB/ARGB images where median calculation is done for every channel separately.
 */

public class Median {

    public static final int TYPE_MIN = -1;
    public static final int TYPE_MEDIAN = 0;
    public static final int TYPE_MAX = 1;

    int type;

    final int[][] windows = new int[4][];
    int medianIndex;
    int windowSize;
    int radius;
    int[][] source;
    int[][] target;
    int width;

    int height;

    int row;
    int outRow;

    /**
     * @param type TYPE_MIN, TYPE_MEDIAN or TYPE_MAX
     */
    public Median(int type) {
        this.type = type;
    }

    public int[][] filter(int radius, int[][] source) {
        this.source = source;
        // The target is radius smaller in each dimension, and cells the window cannot reach stay
        // 0. For example, radius 1 on a 10x10 source gives a 9x9 target whose row 0 and column 0
        // remain zero.
        this.target = new int[source.length - radius][source[0].length - radius];
        this.radius = radius;
        this.height = source.length;
        this.width = source[0].length;
        initWindows(radius);
        filter();
        if (counter != 0) {
            EventSource.c = !EventSource.c;
        }
        return target;
    }

    private void initWindows(int radius) {
        this.row = outRow = 0;
        // For example, radius 2 gives 5x5 windows of 25 values each.
        windowSize = radius + radius + 1;
        for (int i = 0; i < windows.length; i++) {
            windows[i] = new int[windowSize * windowSize];
        }

        // MIN takes rank 0, MAX the last rank and MEDIAN the middle one, for example rank 12 of 0
        // to 24. An unknown type keeps the previous medianIndex, or 0 on first use.
        switch (type) {
            case TYPE_MIN: {
                medianIndex = 0;
                break;
            }
            case TYPE_MEDIAN: {
                medianIndex = (windowSize * windowSize) / 2;
                break;
            }
            case TYPE_MAX: {
                medianIndex = windowSize * windowSize - 1;
                break;
            }
            default:
                break;
        }
    }

    static public int counter;

    protected void filter() {
        // y is the window's top row. The last value is height - windowSize, which keeps the window
        // inside the source; for example, height 10 and radius 1 give 8 rows.
        for (int y = 0; y <= height - windowSize; y++) {
            filterRow();
            outRow++;
            row++;
        }
    }

    protected void filterRow() {
        int limitX = width - radius;
        // x is the window centre, kept radius away from both side edges.
        for (int x = radius; x < limitX; x++) {
            filterPixel(x);
        }
    }

    protected void filterPixel(int x) {
        fillWindow(x);
        int median = medianOfWindow();
        // The output row is shifted by radius so the value lands at the window centre.
        target[outRow + radius][x] = median;
        if (EventSource.c) {
            counter++;
        }
    }

    private int medianOfWindow() {
        insertionSort(windows[0]);
        insertionSort(windows[1]);
        insertionSort(windows[2]);
        insertionSort(windows[3]);

        // Channels are repacked in unpack order, with alpha in the top byte.
        return (windows[0][medianIndex] << 24)
                | (windows[1][medianIndex] << 16)
                | (windows[2][medianIndex] << 8)
                | (windows[3][medianIndex]);
    }

    private void fillWindow(int x) {
        int windOffset = 0;
        for (int dy = 0; dy < windowSize; dy++) {
            int y = 0;
            if (dy < 0) {
                y = 0;
            } else {
                y = dy;
            }
            // this.row is the window's top source row; the local row variable shadows it.
            int[] row = source[this.row + y];
            int limitX = x + radius + 1;
            for (int dx = x - radius; dx < limitX; dx++) {
                int argb = row[dx];
                // Masking with 0xFF stops the sign of the alpha byte from spreading after the
                // shift.
                int a = (argb >> 24) & 0xFF;
                int r = (argb >> 16) & 0xFF;
                int g = (argb >> 8) & 0xFF;
                int b = (argb) & 0xFF;
                // Filled row-major, so windOffset ends at exactly windowSize squared.
                windows[0][windOffset] = a;
                windows[1][windOffset] = r;
                windows[2][windOffset] = g;
                windows[3][windOffset] = b;
                windOffset++;
            }
        }
    }

    /**
     * Sorts ascending in place. Equal neighbours are not swapped because of the a <= b stop. The
     * cost grows with the square of windowSize squared, for example 9 values for radius 1.
     */
    static void insertionSort(int[] ints) {
        for (int i = 0; i < ints.length; i++) {
            int j = i;
            while (j > 0) {
                int a = ints[j - 1];
                int b = ints[j];
                if (a <= b) break;
                //Swap j-1 and j
                int temp = ints[j - 1];
                ints[j - 1] = ints[j];
                ints[j] = temp;
                j--;
            }
        }
    }

}
