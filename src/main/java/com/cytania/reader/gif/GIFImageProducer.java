package com.cytania.reader.gif;

import com.cytania.reader.ImageInfo;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.uio.ByteArray;
import com.cytania.uio.ByteArrayIO;

import java.awt.image.ColorModel;
import java.io.IOException;

/**
 * Produces the pixels of one GIF page as ARGB ints, through the page's colour model (or the
 * one of the given read mode). Rows of fewer than 8 bits would reach the consumers as grey.
 */
class GIFImageProducer extends ImageProducerAdapter {

	GIFPage page;
	ColorModel colorModel;

	GIFImageProducer(ImageInfo imageInfo, GIFPage page) {
		this(imageInfo, page, page.getColorModel());
	}

	GIFImageProducer(ImageInfo imageInfo, GIFPage page, int options) {
		this(imageInfo, page, page.getColorModelForMode(options));
	}

	private GIFImageProducer(ImageInfo imageInfo, GIFPage page, ColorModel colorModel) {
		super(imageInfo);
		this.page = page;
		this.colorModel = colorModel;
		sourceColorModel = ColorModel.getRGBdefault();
	}

	public int getWidth() {
		return page.imageDescriptor.width;
	}

	public int getHeight() {
		return page.imageDescriptor.height;
	}

	protected void loadImage() throws IOException {
		// The page's index in reader.pages picks its bits per pixel, and decoding packs the rows
		// at that same width.
		int bits = page.reader.getPixelSize(page.reader.pages.indexOf(page));
		// Rows are decoded once and kept on the page, so later productions reuse them.
		if (page.rows == null) {
			LZWDecoder.decode(page, bits);
		}
		int x0 = 0;
		int y0 = 0;
		int w = getWidth();
		int h = getHeight();
		if (roi != null) {
			x0 = roi.x;
			y0 = roi.y;
			w = roi.width;
			h = roi.height;
		}
		int[] pixels = new int[w];
		for (int y = y0; y < y0 + h; y++) {
			ByteArray row = new ByteArray(page.getRow(y));
			// Moves to the ROI's first column: x0 = 3 at 4 bits per pixel skips 12 bits.
			ByteArrayIO.skipBits(row, x0 * bits);
			for (int x = 0; x < w; x++) {
				pixels[x] = colorModel.getRGB(ByteArrayIO.read(row, bits));
			}
			// Each row goes out at x 0 and its image y, not shifted by the ROI's top.
			setPixels(0, y, w, 1, sourceColorModel, pixels, 0, w);
		}
	}
}
