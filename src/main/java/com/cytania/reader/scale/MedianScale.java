/*
 * Downscales an image stored as rows of packed ARGB ints into a fixed destination grid. Each
 * destination pixel takes a window of source pixels and keeps the median of each channel
 * separately. The work runs either all at once through doScale or one destination row per call
 * through scaleRow, which advances the inherited row counter. setDimensions must run before any
 * sampling, because it sets the scale factors, the window size, the scratch buffers and the median
 * position that every sample reuses.
 */
package com.cytania.reader.scale;

import com.cytania.util.Vector;

public class MedianScale extends AbstractScale {
	int[][] source;
	int[][] destination;
	int medianIndex;

	public MedianScale(int srcWidth, int srcHeight, int[][] source, int[][] destination) {
		this.source = source;
		this.destination = destination;
		dstHeight = destination.length;
		dstWidth = destination[0].length;
		setDimensions(srcWidth, srcHeight);
	}

	public void setDimensions(int width, int height) {
		this.srcWidth = width;
		this.srcHeight = height;
		scaleX = dstWidth / (float) srcWidth;
		scaleY = dstHeight / (float) srcHeight;
		// The window covers about one destination pixel's worth of source and is never smaller
		// than 2. For 400 source columns scaled to 100, scaleX is 0.25, so tw is 4. When
		// upscaling, round(1/2) gives 1, which is raised to 2.
		tw = Math.max(Math.round(1 / scaleX), 2);
		th = Math.max(Math.round(1 / scaleY), 2);
		for (int i = 0; i < channelBuffers.length; i++) {
			channelBuffers[i] = new int[tw * th];
		}
		// This is the upper middle of the sorted window: a 4x4 window has 16 entries, which gives
		// index 8.
		medianIndex = (th * tw) / 2;
	}

	public void setData(Vector data) {
		int[][] tmp = new int[data.size()][];
		for (int y = 0; y < tmp.length; y++) {
			tmp[y] = (int[]) data.elementAt(y);
		}
		// Only the first row's length is checked against srcWidth.
		if (srcWidth != tmp[0].length)
			throw new IllegalArgumentException();
		source = tmp;
	}

	public void doScale() {
		for (int y = 0; y < destination.length; y++) {
			for (int x = 0; x < destination[y].length; x++) {
				destination[y][x] = sampleMedian(x, y);
			}
		}
	}

	public void scaleRow() {
		if (row < destination.length) {
			for (int x = 0; x < dstWidth; x++) {
				destination[row][x] = sampleMedian(x, row);
			}
			row++;
		}
	}

	public Object getDestination() {
		return destination;
	}

	int sampleMedian(int x0, int y0) {
		// The destination position is mapped back to the window's top-left source pixel. Later
		// reads are clamped to the last row and column, so edge pixels are repeated instead of
		// read out of range.
		int x = (int) (x0 / scaleX);
		int y = (int) (y0 / scaleY);
		int lastY = source.length - 1;
		int lastX = source[0].length - 1;
		int idx = 0;
		for (int cy = 0; cy < th; cy++) {
			int[] src = source[Math.min(y + cy, lastY)];
			// A null row is replaced by the row above it.
			if (src == null) {
				src = source[Math.min(y + cy, lastY) - 1];
			}
			for (int cx = 0; cx < tw; cx++) {
				int c = src[Math.min(x + cx, lastX)];
				int a = (c >> 24) & 0xFF;
				int r = (c >> 16) & 0xFF;
				int g = (c >> 8) & 0xFF;
				int b = (c) & 0xFF;
				channelBuffers[0][idx] = a;
				channelBuffers[1][idx] = r;
				channelBuffers[2][idx] = g;
				channelBuffers[3][idx] = b;
				idx++;
			}
		}
		return computeMedian();
	}

	final int[][] channelBuffers = new int[4][];

	private int computeMedian() {
		sortInPlace(channelBuffers[0]);
		sortInPlace(channelBuffers[1]);
		sortInPlace(channelBuffers[2]);
		sortInPlace(channelBuffers[3]);
		// Each channel is sorted on its own, so the result can mix channel values taken from
		// different source pixels.
		return (channelBuffers[0][medianIndex] << 24) | (channelBuffers[1][medianIndex] << 16) | (channelBuffers[2][medianIndex] << 8) | channelBuffers[3][medianIndex];
	}

	/**
	 * This is an ascending insertion sort. The inner loop stops as soon as the element is no
	 * smaller than its left neighbour.
	 */
	static void sortInPlace(int values[]) {
		for (int i = 0; i < values.length; i++) {
			for (int j = i; j > 0; j--) {
				if (values[j - 1] > values[j]) {
					int tmp = values[j - 1];
					values[j - 1] = values[j];
					values[j] = tmp;
				} else {
					break;
				}
			}
		}
	}
}
