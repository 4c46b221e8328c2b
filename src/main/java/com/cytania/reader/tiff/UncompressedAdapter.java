package com.cytania.reader.tiff;

import com.cytania.reader.ImageInfo;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.uio.RandomAccessInput;

import java.awt.image.IndexColorModel;
import java.io.IOException;

/**
 * Produces the image of an IFD whose strips or tiles hold uncompressed samples; the other decoders extend it
 * and override decode(). Strips and tiles, chunky and planar, 1 to 16 bits per sample, YCbCr subsampling,
 * FillOrder 2 and the horizontal predictor. The samples of each row are taken to 8 bits and given to the
 * PixelConverter of the photometric interpretation.
 */
public class UncompressedAdapter extends ImageProducerAdapter {
	RandomAccessInput ro;
	ImageFileDirectory ifd;
	int byteOrder;

	int imageWidth;
	int imageHeight;
	int spp;
	int bps;
	int photometric;
	boolean planar;
	int predictor;
	int fillOrder;
	/** offsets and byte counts of the strips or tiles */
	int[] offsets;
	int[] counts;
	boolean tiled;
	/** size of a tile, or the image width and RowsPerStrip */
	int chunkWidth;
	int chunkHeight;
	/** YCbCr subsampling of chunky YCbCr data */
	int hSub = 1;
	int vSub = 1;

	public UncompressedAdapter(ImageInfo info, RandomAccessInput ro, ImageFileDirectory ifd, int byteOrder) {
		super(info);
		this.ro = ro;
		this.ifd = ifd;
		this.byteOrder = byteOrder;
		IFDGetter get = ifd.get;
		imageWidth = get.imageWidth();
		imageHeight = get.imageHeight();
		spp = get.samplesPerPixel();
		bps = get.bitsPerSample()[0];
		photometric = get.photometricInterpretation().value;
		// PlanarConfiguration 2 counts only when there is more than one sample.
		planar = spp > 1 && get.getInt(IFDEntryMeta.PLANAR_CONFIGURATION, 1) == 2;
		predictor = get.getInt(IFDEntryMeta.PREDICTOR, 1);
		fillOrder = get.getInt(IFDEntryMeta.FILL_ORDER, 1);
		offsets = get.tileOffsets();
		// Tiles need offsets and both sizes; otherwise the strip tags are used.
		tiled = offsets != null && get.tileWidth() > 0 && get.tileHeight() > 0;
		if (tiled) {
			counts = get.tileByteCounts();
			chunkWidth = get.tileWidth();
			chunkHeight = get.tileHeight();
		} else {
			offsets = get.stripOffsets();
			counts = get.stripByteCounts();
			chunkWidth = imageWidth;
			chunkHeight = get.rowsPerStrip();
			// A RowsPerStrip of 0, below 0 or above the height means a single strip for the whole
			// image.
			if (chunkHeight <= 0 || chunkHeight > imageHeight) {
				chunkHeight = imageHeight;
			}
		}
		// Only chunky 8-bit YCbCr is upsampled. Without the tag, 2 x 2 is assumed.
		if (photometric == 6 && !planar && bps == 8) {
			IFDEntry e = ifd.getEntry(IFDEntryMeta.YCC_SUBSAMPLING);
			hSub = e != null ? e.getInt(0) : 2;
			vSub = e != null ? e.getInt(1) : 2;
		}
	}

	public int getWidth() {
		return imageWidth;
	}

	public int getHeight() {
		return imageHeight;
	}

	/**
	 * @return the converter of the decoded samples to pixels
	 */
	PixelConverter createConverter() throws IOException {
		return new TiffPixelConverter(photometric, spp, ifd.get.getInt(IFDEntryMeta.EXTRA_SAMPLES, 0), bps, ifd.get.colorMap(), getGCM());
	}

	/**
	 * Decodes a strip or tile.
	 *
	 * @param data the stored bytes
	 * @param size the bytes of the decoded strip or tile
	 * @return the decoded bytes: size of them, fewer if the data end early
	 */
	protected byte[] decode(byte[] data, int size) throws IOException {
		return data;
	}

	protected void loadImage() throws IOException {
		if (offsets == null) {
			throw new IOException();
		}
		PixelConverter converter = createConverter();
		sourceColorModel = converter.getColorModel();
		// An IndexColorModel takes byte pixels; any other model takes int pixels.
		boolean ints = !(sourceColorModel instanceof IndexColorModel);
		int planes = planar ? spp : 1;
		int chunkSpp = planar ? 1 : spp;
		int across = (imageWidth + chunkWidth - 1) / chunkWidth;
		int down = (imageHeight + chunkHeight - 1) / chunkHeight;
		// bytes of a row of a strip or tile, and of the image, once decoded (YCbCr: after upsampling)
		int chunkRowBytes = (chunkWidth * chunkSpp * bps + 7) / 8;
		int rowBytes = (imageWidth * chunkSpp * bps + 7) / 8;
		byte[][] band = new byte[planes][];
		byte[] samples = new byte[imageWidth * spp];
		int[] intRow = new int[imageWidth];
		byte[] byteRow = new byte[imageWidth];
		int x0 = roi != null ? roi.x : 0;
		// Only the ROI's columns are sent, starting at x0; all rows are sent.
		int w = roi != null ? Math.min(roi.width, imageWidth - roi.x) : imageWidth;
		for (int d = 0; d < down; d++) {
			int rows = Math.min(chunkHeight, imageHeight - d * chunkHeight);
			// Tiles keep their full height at the bottom edge, while strips shrink to the rows
			// that are left.
			int chunkRows = tiled ? chunkHeight : rows;
			for (int p = 0; p < planes; p++) {
				band[p] = new byte[rowBytes * rows];
				for (int a = 0; a < across; a++) {
					// Planar chunks are stored plane after plane: index = (plane * down + row) *
					// across + column.
					byte[] data = readChunk((p * down + d) * across + a, chunkRows);
					for (int r = 0; r < rows; r++) {
						// The copy is cut at the image's right edge and at short data; the rows
						// that are not copied stay 0.
						int n = Math.min(Math.min(chunkRowBytes, rowBytes - a * chunkRowBytes), data.length - r * chunkRowBytes);
						if (n > 0) {
							System.arraycopy(data, r * chunkRowBytes, band[p], r * rowBytes + a * chunkRowBytes, n);
						}
					}
				}
			}
			for (int r = 0; r < rows; r++) {
				toSamples(band, r * rowBytes, samples);
				int y = d * chunkHeight + r;
				if (ints) {
					setPixels(0, y, w, 1, sourceColorModel, converter.convert(intRow, 0, samples, imageWidth), x0, imageWidth);
				} else {
					setPixels(0, y, w, 1, sourceColorModel, converter.convert(byteRow, 0, samples, imageWidth), x0, imageWidth);
				}
			}
		}
	}

	/**
	 * @return strip or tile number index decoded, as chunky samples if it holds subsampled YCbCr
	 */
	byte[] readChunk(int index, int rows) throws IOException {
		// Offsets are taken as unsigned 32-bit values.
		long offset = offsets[index] & 0xffffffffL;
		int chunkSpp = planar ? 1 : spp;
		int rowBytes = (chunkWidth * chunkSpp * bps + 7) / 8;
		int size = rowBytes * rows;
		int subRows = (rows + vSub - 1) / vSub;
		int subColumns = (chunkWidth + hSub - 1) / hSub;
		if (hSub * vSub > 1) {
			// Each unit holds hSub * vSub Y samples plus Cb and Cr. For example, 2 x 2 over 16 x
			// 16 gives 64 units of 6 bytes, 384 bytes against 768 once upsampled.
			size = subRows * subColumns * (hSub * vSub + 2);
		}
		// Without a byte count, the expected decoded size is read.
		long length = counts != null && index < counts.length ? counts[index] & 0xffffffffL : size;
		// The read stops at the end of the input, and an offset past the end reads nothing.
		byte[] data = new byte[(int) Math.max(0, Math.min(length, ro.length() - offset))];
		ro.seek(offset);
		ro.readFully(data);
		// The bits of each byte are reversed before decoding.
		if (fillOrder == 2) {
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) (Integer.reverse(data[i]) >>> 24);
			}
		}
		// The predictor is undone after decoding and before upsampling.
		data = decode(data, size);
		if (predictor == 2) {
			undoPredictor(data, rowBytes, chunkSpp);
		}
		if (hSub * vSub > 1) {
			// data units of hSub x vSub Y samples, then Cb and Cr
			byte[] out = new byte[rowBytes * rows];
			int unit = hSub * vSub + 2;
			// The loop stops at short data, and the pixels that are not reached stay 0.
			for (int u = 0; u < subRows * subColumns && (u + 1) * unit <= data.length; u++) {
				int i = u * unit;
				for (int v = 0; v < hSub * vSub; v++) {
					int x = u % subColumns * hSub + v % hSub;
					int y = u / subColumns * vSub + v / hSub;
					// Units at the right and bottom edges reach past the chunk; those samples are
					// skipped.
					if (x < chunkWidth && y < rows) {
						int o = y * rowBytes + x * 3;
						out[o] = data[i + v];
						out[o + 1] = data[i + unit - 2];
						out[o + 2] = data[i + unit - 1];
					}
				}
			}
			data = out;
		}
		return data;
	}

	/**
	 * Horizontal differencing (Predictor 2) undone, row by row, for 8 and 16 bits per sample.
	 */
	void undoPredictor(byte[] data, int rowBytes, int step) {
		// Only whole rows are handled; a partial row at the end keeps its differences.
		for (int r = 0; r + rowBytes <= data.length; r += rowBytes) {
			if (bps == 8) {
				for (int i = r + step; i < r + rowBytes; i++) {
					// The byte addition wraps modulo 256.
					data[i] += data[i - step];
				}
			} else if (bps == 16) {
				int hi = byteOrder == RandomAccessInput.LITTLE_ENDIAN ? 1 : 0;
				for (int i = r + 2 * step; i + 1 < r + rowBytes; i += 2) {
					int j = i - 2 * step;
					// The byte casts below make the sum wrap in 16 bits.
					int v = (data[i + hi] << 8 | data[i + 1 - hi] & 0xff) + (data[j + hi] << 8 | data[j + 1 - hi] & 0xff);
					data[i + hi] = (byte) (v >> 8);
					data[i + 1 - hi] = (byte) v;
				}
			}
		}
	}

	/**
	 * The samples of a row as 8-bit samples, those of a pixel side by side: 16 bits give their high byte,
	 * fewer bits are scaled to 0..255 (palette indices are kept).
	 *
	 * @param offset the offset of the row in each plane of band
	 */
	void toSamples(byte[][] band, int offset, byte[] samples) {
		int n = planar ? 1 : spp;
		// For example, at 4 bits max is 15, and a sample of 7 becomes 7 * 255 / 15 = 119.
		int max = (1 << bps) - 1;
		for (int p = 0; p < band.length; p++) {
			byte[] b = band[p];
			for (int i = 0, m = imageWidth * n; i < m; i++) {
				int v;
				if (bps == 8) {
					v = b[offset + i];
				} else if (bps == 16) {
					// The high byte of each 16-bit sample is taken in file order.
					v = b[offset + 2 * i + (byteOrder == RandomAccessInput.LITTLE_ENDIAN ? 1 : 0)];
				} else {
					v = 0;
					for (int k = 0, bit = i * bps; k < bps; k++, bit++) {
						v = v << 1 | b[offset + (bit >> 3)] >> (7 - (bit & 7)) & 1;
					}
					// Palette indices keep their value for the IndexColorModel.
					if (photometric != 3) {
						v = v * 255 / max;
					}
				}
				// In chunky data, value i is sample i % spp of pixel i / spp. In planar data,
				// plane p gives sample p of pixel i.
				samples[i / n * spp + p + i % n] = (byte) v;
			}
		}
	}
}
