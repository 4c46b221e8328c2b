/*
 * Decodes BMP pixel data as one image row per tile. Uncompressed rows are found by seeking to the
 * file row times the padded row length. RLE rows are found through an offset and size table that a
 * background RleIndexTask builds, started by the constructor; readRow waits for that thread unless
 * indexReady is already set. Rows are mapped from image order to file order by orientation and
 * passed through extractRoi; 16-bit rows have their words swapped before being wrapped in a
 * DecoderTile.
 */
package com.cytania.reader.pro.decoder;

import com.cytania.java.Rectangle;
import com.cytania.reader.bmp.BitmapInfoHeader;
import com.cytania.reader.bmp.BmpReader;
import com.cytania.reader.pro.DecoderTile;
import com.cytania.reader.pro.DecoderTileI;
import com.cytania.reader.tiff.type.Orientation;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.io.BitInputStream;
import com.cytania.uio.io.IOutils;
import com.cytania.uio.io.RLE4InputStream;
import com.cytania.uio.io.RLE8InputStream;
import com.cytania.uio.io.RLEInputStream;
import com.cytania.uio.io.UnexpectedEOFException;

import java.io.IOException;
import java.io.InputStream;

public class BmpDecoder extends ImageDecoder {

	byte[] rowCache;
	Thread indexThread;
	volatile boolean indexReady;
	RandomAccessInput input;
	boolean compressed;
	long[] rowOffsets;
	long[] rowSizes;

	public BmpDecoder(BmpReader reader) throws IOException {
		this(reader, null);
	}

	public BmpDecoder(BmpReader reader, Rectangle roi) throws IOException {
		super(reader, 0, roi);
		// The child input starts at the offset to the pixel bits, so every seek below is relative
		// to the start of the bitmap data.
		input = reader.getInput().createInputChild(reader.getOffsetToBits(), 0L, RandomAccessInput.LITTLE_ENDIAN, false);
		// Compression codes 1 and 2 are the BMP RLE8 and RLE4 methods; every other code is read as
		// plain rows.
		compressed = reader.getCompression() == 1 || reader.getCompression() == 2;

		if (compressed) {
			int height = reader.getHeight(0);
			// One offset and one size per file row, indexed by file row rather than image row.
			rowOffsets = new long[height];
			rowSizes = new long[height];
			indexThread = new Thread(new RleIndexTask(this));
			indexThread.start();
		}
	}

	@Override
	public int getTileWidth() {
		return getImageWidth();
	}

	@Override
	public int getTileHeight() {
		return 1;
	}

	@Override
	public DecoderTileI getTile(int col, int row) throws IOException {
		// A tile spans the whole image width, so column 0 is the only valid column.
		if (col == 0) {
			byte tiles[][] = new byte[1][];
			tiles[0] = readRow(row);
			if (pixelSize == 16) {
				// 5-5-5 samples sit below an unused top bit
				swapWords(tiles[0], 16 - colorInfo.getBitsPerPixel());
			}
			return new DecoderTile(tiles, colorInfo.getBitsPerSample(), pixelSize, getTileWidth());
		} else {
			throw new IllegalArgumentException(messages[0]);
		}
	}

	/**
	 * Bottom-up files store the last image row first: with a height of 100, image row 0 is file
	 * row 99.
	 */
	private int toFileRow(int row) {
		BmpReader rdr = (BmpReader) reader;
		Orientation orientation = rdr.getOrientation();
		if (orientation == Orientation.BOTTOM_LEFT) {
			return height - 1 - row;
		} else if (orientation == Orientation.TOP_LEFT) {
			return row;
		} else {
			throw new RuntimeException(messages[1]);
		}
	}

	protected int getRowLength(int w, int bps) {
		return BitmapInfoHeader.getRowLength(w, bps);
	}

	protected byte[] readRow(int row) throws IOException {
		// The region's vertical offset is added before the mapping, so row counts from the top of
		// the region.
		int r = toFileRow((roi == null ? row : roi.y + row));
		BmpReader rdr = (BmpReader) reader;
		byte[] rowBytes = new byte[rdr.getRowLength()];
		if (compressed) {
			// index has to be ready
			if (!indexReady) {
				// If the wait is interrupted, the stack trace is printed and reading goes on with
				// whatever the index holds so far.
				try {
					indexThread.join();
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
			long start = rowOffsets[r];

			// A row whose size is 0 is not decoded and stays all zero bytes.
			if (rowSizes[r] > 0) {
				input.seek(start);
				InputStream rowInput = input.createInputStream(start);
				RLEInputStream decompressed = null;
				if (rdr.getCompression() == 1) {
					decompressed = new RLE8InputStream(rowInput);
					decodeRle(decompressed, rowBytes);
				} else if (rdr.getCompression() == 2) {
					// RLE4 runs are read through a bit stream because each pixel is a 4-bit value.
					decompressed = new RLE4InputStream(new BitInputStream(rowInput));
					decodeRle(decompressed, rowBytes);
				}
			}
			return extractRoi(rowBytes);
		} else {
			// Each row has the same padded length, so the file row times that length gives the
			// row's start within the pixel data.
			input.seek((long) r * rowBytes.length);
			input.readFully(rowBytes);
			return extractRoi(rowBytes);
		}
	}

	/**
	 * An end-of-line marker or an early end of data is only printed; bytes not yet filled stay
	 * zero and the row is still returned.
	 */
	private void decodeRle(RLEInputStream decompressed, byte[] rowBytes) throws IOException {
		try {
			IOutils.readFully(decompressed, rowBytes);
		} catch (RLEInputStream.EndOfLineException eol) {
			System.err.println(eol.getMessage());
		} catch (UnexpectedEOFException eof) {
			System.err.println(eof.getMessage());
		}
	}

	public void clean() {
		rowCache = null;
	}

	/**
	 * Drops the references to the reader and input during finalization.
	 */
	protected void finalize() throws Throwable {
		reader = null;
		input = null;
	}

	private static String[] messages;

	// decode the stored message texts
	static {
		String[] texts = new String[] { "", "" };
		char[][] bb = new char[texts.length][];
		for (int j1 = 0; j1 < texts.length; j1++) {
			bb[j1] = texts[j1].toCharArray();
			for (int i1 = 0, l = bb[j1].length; i1 < l; i1++) {
				bb[j1][i1] = (char) (bb[j1][i1] ^ (i1 % 5 == 0 ? 65 : i1 % 5 == 1 ? 76 : i1 % 5 == 2 ? 83 : i1 % 5 == 3 ? 28 : 113));
			}
			texts[j1] = new String(bb[j1]).intern();
		}
		messages = texts;
	}
}
