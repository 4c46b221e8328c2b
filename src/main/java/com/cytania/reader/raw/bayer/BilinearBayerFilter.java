package com.cytania.reader.raw.bayer;

import com.cytania.reader.FilteredImageProducerAdapter;
import com.cytania.reader.ImageInfo;

import java.awt.image.ColorModel;

/**
 * Demosaics a Bayer mosaic by bilinear interpolation. The producer gives the mosaic as int pixels, each a
 * sample of the given bits, red at (0, 0), green at (1, 0) and (0, 1), blue at (1, 1); the filter gives
 * ARGB pixels, 8 bits per colour. At the edges the missing neighbours are mirrored.
 */
public class BilinearBayerFilter extends FilteredImageProducerAdapter {
	int bits;
	int mosaicWidth;
	int mosaicHeight;
	/** the last three rows of the mosaic, row y at y % 3 */
	int[][] rows;

	public BilinearBayerFilter(ImageInfo info, int bits) {
		super(info);
		this.bits = bits;
	}

	public void setDimensions(int width, int height) {
		mosaicWidth = width;
		mosaicHeight = height;
		// Three rows suffice: row y needs only rows y - 1 and y + 1.
		rows = new int[3][width];
		super.setDimensions(width, height);
	}

	public void setColorModel(ColorModel model) {
		// The output is always default ARGB; the producer's model is not used to read the mosaic.
		super.setColorModel(ColorModel.getRGBdefault());
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
		for (int i = 0; i < h; i++) {
			System.arraycopy(pixels, off + i * scansize, rows[(y + i) % 3], x, w);
			// Rows are handled only when they reach the right edge. Row y - 1 is demosaiced once
			// row y is in, since it needs the row below.
			if (x + w == mosaicWidth) {
				if (y + i > 0) {
					demosaic(y + i - 1);
				}
				// The last row has no row below, so it is done at once with the mirrored row.
				if (y + i == mosaicHeight - 1) {
					demosaic(y + i);
				}
			}
		}
	}

	static int mirror(int i, int n) {
		// Mirrors by two so the neighbour has the same colour: with n 4, -1 gives 1 and 4 gives 2;
		// with n 1 both give 0.
		return i < 0 ? Math.min(1, n - 1) : i >= n ? Math.max(n - 2, 0) : i;
	}

	private void demosaic(int y) {
		int w = mosaicWidth;
		int[] up = rows[mirror(y - 1, mosaicHeight) % 3];
		int[] row = rows[y % 3];
		int[] down = rows[mirror(y + 1, mosaicHeight) % 3];
		int[] out = new int[w];
		for (int x = 0; x < w; x++) {
			int l = mirror(x - 1, w);
			int r = mirror(x + 1, w);
			int cross = (up[x] + down[x] + row[l] + row[r]) / 4;
			int diagonal = (up[l] + up[r] + down[l] + down[r]) / 4;
			int red;
			int green;
			int blue;
			// 0 is red, 1 green on a red row, 2 green on a blue row, 3 blue.
			switch ((y & 1) * 2 + (x & 1)) {
			case 0:
				red = row[x];
				green = cross;
				blue = diagonal;
				break;
			case 1:
				red = (row[l] + row[r]) / 2;
				green = row[x];
				blue = (up[x] + down[x]) / 2;
				break;
			case 2:
				red = (up[x] + down[x]) / 2;
				green = row[x];
				blue = (row[l] + row[r]) / 2;
				break;
			default:
				red = diagonal;
				green = cross;
				blue = row[x];
			}
			out[x] = 0xff000000 | to8(red) << 16 | to8(green) << 8 | to8(blue);
		}
		super.setPixels(0, y, w, 1, ColorModel.getRGBdefault(), out, 0, w);
	}

	private int to8(int v) {
		// Scales to 8 bits: a 12-bit 4095 becomes 255 and a 6-bit 63 becomes 252; min caps values
		// above the range at 255.
		return Math.min(255, bits > 8 ? v >> (bits - 8) : v << (8 - bits));
	}
}
