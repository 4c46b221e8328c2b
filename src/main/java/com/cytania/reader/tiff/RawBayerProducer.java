package com.cytania.reader.tiff;

import com.cytania.java.Rectangle;
import com.cytania.uio.RandomAccessInput;
import com.cytania.util.Vector;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.IOException;

/**
 * Produces the uncompressed colour filter array (CFA) samples of an IFD, as int pixels holding 12-bit samples
 * (fewer bits are shifted up, more are taken as they are),
 * red at (0, 0), green at (1, 0) and (0, 1), blue at (1, 1), for BilinearBayerFilter: for another CFAPattern
 * the columns and rows are swapped in pairs. With process type 0 the samples go out as grey ARGB pixels.
 * The filter it feeds cuts the ROI.
 */
public class RawBayerProducer implements ImageProducer {
	RandomAccessInput ro;
	int byteOrder;
	int processType;
	int width;
	int height;
	int bps;
	int[] offsets;
	int rowsPerStrip;
	/** the position of red in the 2 x 2 pattern: 0 (0, 0), 1 (1, 0), 2 (0, 1), 3 (1, 1) */
	protected int red;
	protected ColorModel colorModel = ColorModel.getRGBdefault();
	Vector consumers = new Vector();

	RawBayerProducer(RandomAccessInput ro, ImageFileDirectory ifd, int byteOrder, Rectangle roi, String model) {
		this(ro, byteOrder, ifd.get.imageWidth(), ifd.get.imageHeight(), ifd.get.bitsPerSample()[0], ifd.get.stripOffsets(), ifd.get.rowsPerStrip());
		// CFAPattern: 0 red, 1 green, 2 blue
		IFDEntry pattern = ifd.getEntry(IFDEntryMeta.NEF_CFA_PATTERN);
		// red becomes the index of the first 0 among the first three pattern values, or 3 if none
		// is 0. Without a pattern it stays 0, which puts red at (0, 0).
		while (pattern != null && red < 3 && pattern.getInt(red) != 0) {
			red++;
		}
	}

	/** the mosaic in rows of bps-bit samples, in strips of rowsPerStrip rows (all rows if 0) at offsets */
	protected RawBayerProducer(RandomAccessInput ro, int byteOrder, int width, int height, int bps, int[] offsets, int rowsPerStrip) {
		this.ro = ro;
		this.byteOrder = byteOrder;
		this.width = width;
		this.height = height;
		this.bps = bps;
		this.offsets = offsets;
		// A RowsPerStrip of 0 or less means a single strip of all the rows.
		this.rowsPerStrip = rowsPerStrip <= 0 ? height : rowsPerStrip;
	}

	void setProcessType(int processType) {
		this.processType = processType;
	}

	/** the pixel for the 12-bit sample v at (x, y) */
	protected int pixel(int v, int x, int y) {
		// For grey output, 4095 >> 4 = 255, and * 0x10101 copies that byte into R, G and B. Values
		// above 12 bits are clamped to 255.
		return processType == 0 ? 0xff000000 | Math.min(255, v >> 4) * 0x10101 : v;
	}

	public void addConsumer(ImageConsumer ic) {
		if (!consumers.contains(ic)) {
			consumers.add(ic);
		}
	}

	public boolean isConsumer(ImageConsumer ic) {
		return consumers.contains(ic);
	}

	public void removeConsumer(ImageConsumer ic) {
		consumers.remove(ic);
	}

	public void requestTopDownLeftRightResend(ImageConsumer ic) {
		startProduction(ic);
	}

	public void startProduction(ImageConsumer ic) {
		addConsumer(ic);
		int w = width;
		int h = height;
		for (int i = 0; i < consumers.size(); i++) {
			ImageConsumer c = (ImageConsumer) consumers.elementAt(i);
			c.setDimensions(w, h);
			c.setColorModel(colorModel);
			c.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME);
		}
		int status = ImageConsumer.STATICIMAGEDONE;
		try {
			// rx and ry are 1 when red sits in column 1 or row 1. XOR with them swaps columns or
			// rows in pairs, which moves red to (0, 0).
			int rx = red % 2;
			int ry = red / 2;
			// Each row takes whole bytes, and the rows of a strip follow each other at that step.
			// For example, 4000 samples of 12 bits take 6000 bytes.
			byte[] buf = new byte[(w * bps + 7) / 8];
			int[] row = new int[w];
			for (int y = 0; y < h; y++) {
				// With an odd height the last row has no partner, so it is read as it is. The same
				// holds for columns below.
				int sy = (y ^ ry) < h ? y ^ ry : y;
				// Strip offsets are taken as unsigned 32-bit values.
				ro.seek((offsets[sy / rowsPerStrip] & 0xffffffffL) + (long) (sy % rowsPerStrip) * buf.length);
				ro.readFully(buf);
				for (int x = 0; x < w; x++) {
					int sx = (x ^ rx) < w ? x ^ rx : x;
					int v;
					if (bps == 16) {
						int hi = byteOrder == RandomAccessInput.LITTLE_ENDIAN ? 1 : 0;
						// 16-bit samples follow the file's byte order. Other widths are read most
						// significant bit first.
						v = (buf[2 * sx + hi] & 0xff) << 8 | buf[2 * sx + 1 - hi] & 0xff;
					} else {
						v = 0;
						for (int k = 0, bit = sx * bps; k < bps; k++, bit++) {
							v = v << 1 | buf[bit >> 3] >> (7 - (bit & 7)) & 1;
						}
					}
					// wider samples are taken to hold 12 bits, as TiffReader tells the filter
					row[x] = pixel(bps < 12 ? v << (12 - bps) : v, x, y);
				}
				for (int i = 0; i < consumers.size(); i++) {
					((ImageConsumer) consumers.elementAt(i)).setPixels(0, y, w, 1, colorModel, row, 0, w);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			status = ImageConsumer.IMAGEERROR;
		}
		for (int i = 0; i < consumers.size(); i++) {
			((ImageConsumer) consumers.elementAt(i)).imageComplete(status);
		}
		// All consumers are dropped after one pass, so a resend registers the consumer again.
		consumers.clear();
	}
}
