package com.cytania.reader.jpeg;

import com.cytania.java.Rectangle;
import com.cytania.reader.marker.ComponentSpecification;
import com.cytania.reader.marker.SOFMarker;

import java.awt.image.ColorModel;

/**
 * Turns a decoder's row of decoded MCUs into pixel rows: places each block in its component's MCU buffer
 * (destination0), upsamples the components to the largest sampling factors (destination), converts the colours
 * into the decoder's rows, then hands the rows inside the image (and inside the ROI, if one is set) to setPixels.
 */
class McuFlusher {

	/**
	 * @throws ImageEndException once the last row of the image (or of the ROI) is out
	 */
	static void flush(BaselineDecoder d) throws ImageEndException {
		SOFMarker sof = d.sof;
		ComponentSpecification[] css = sof.getCss();
		int nf = sof.getNf();
		// Block side after reduced decoding: subsampling 2 gives 4x4 blocks, so an MCU with maxH 2
		// is 8 pixels wide. subsampling must divide 8.
		int bs = 8 / d.subsampling;
		int maxH = sof.getMaxH();
		int maxV = sof.getMaxV();
		int mw = maxH * bs;
		int mh = maxV * bs;
		int[] nfPtr = sof.getNfPtr();
		// Counts the blocks placed so far for each component; it is reset for every MCU.
		int[] seen = new int[nf];
		int[] samples = new int[4];
		for (int m = 0, n = sof.getMCUsInRow(); m < n; m++) {
			MemoryBlock mb = d.pop();
			for (int c = 0; c < nf; c++) {
				seen[c] = 0;
			}
			for (int k = 0; k < mb.objects.length; k++) {
				int c = nfPtr[k];
				int hi = nf == 1 ? 1 : css[c].Hi;
				int b = seen[c]++;
				// A component's blocks fill its MCU buffer row by row, Hi to a row. With Hi 2,
				// block 3 lands at (bs, bs).
				int x0 = b % hi * bs;
				int y0 = b / hi * bs;
				short[][] dst = (short[][]) d.destination0[c];
				for (int y = 0; y < bs; y++) {
					for (int x = 0; x < bs; x++) {
						if (mb.objects[k] instanceof float[][]) {
							// The cast truncates float samples toward zero.
							dst[x0 + x][y0 + y] = (short) ((float[][]) mb.objects[k])[y][x];
						} else {
							dst[x0 + x][y0 + y] = ((short[][]) mb.objects[k])[y][x];
						}
					}
				}
			}
			for (int c = 0; c < nf; c++) {
				int hi = nf == 1 ? 1 : css[c].Hi;
				int vi = nf == 1 ? 1 : css[c].Vi;
				short[][] src = (short[][]) d.destination0[c];
				short[][] dst = (short[][]) d.destination[c];
				for (int x = 0; x < mw; x++) {
					for (int y = 0; y < mh; y++) {
						// Nearest-neighbour upsampling. With Hi 1 and maxH 2, x from 0 to 15 reads
						// source columns 0 to 7, each one twice. The buffers are indexed [x][y].
						dst[x][y] = src[x * hi / maxH][y * vi / maxV];
					}
				}
			}
			for (int y = 0; y < mh; y++) {
				for (int x = 0; x < mw; x++) {
					if (nf == 1) {
						((byte[]) d.rows[y])[m * mw + x] = (byte) ((short[][]) d.destination[0])[x][y];
					} else {
						// At most four samples go to toRGB. With three components samples[3] is
						// never written, so it stays 0.
						for (int c = 0; c < nf && c < 4; c++) {
							samples[c] = ((short[][]) d.destination[c])[x][y];
						}
						((int[]) d.rows[y])[m * mw + x] = d.channelMap.toRGB(samples[0], samples[1], samples[2], samples[3]);
					}
				}
			}
		}

		Rectangle roi = d.getRoi();
		ColorModel cm = d.getSourceColorModel();
		int x = roi != null ? roi.x : 0;
		int w = roi != null ? roi.width : d.width;
		int end = roi != null ? Math.min(d.height, roi.y + roi.height) : d.height;
		// Only this MCU row's mh rows are handed out, and none at or past end. Rows above roi.y
		// are skipped but still counted in currentRow.
		for (int y = 0; y < mh && d.currentRow < end; y++, d.currentRow++) {
			if (roi != null && d.currentRow < roi.y) {
				continue;
			}
			if (nf == 1) {
				byte[] row = (byte[]) d.rows[y];
				// x is the offset into the row, so the pixels handed out start at the ROI's left
				// edge. The row's full length is the scan size.
				d.setPixels(0, d.currentRow, w, 1, cm, row, x, row.length);
			} else {
				int[] row = (int[]) d.rows[y];
				d.setPixels(0, d.currentRow, w, 1, cm, row, x, row.length);
			}
		}
		// Throwing tells the caller that no more rows are wanted.
		if (d.currentRow >= end) {
			throw new ImageEndException();
		}
	}
}
