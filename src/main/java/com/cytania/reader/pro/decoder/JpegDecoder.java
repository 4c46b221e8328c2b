/*
 * Decodes a JPEG fully in the constructor by letting the reader's producer fill an
 * ArrayImageConsumer with ARGB pixels and packing them into one byte row per image line. The
 * static fill does the packing and is also used by JngDecoder. getTile returns the stored rows as
 * single-row tiles, and getRowLength sizes rows from the frame header's sample precision and
 * component count.
 */
package com.cytania.reader.pro.decoder;

import com.cytania.java.Rectangle;
import com.cytania.reader.ArrayImageConsumer;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.marker.SOFMarker;
import com.cytania.reader.pro.DecoderTile;
import com.cytania.reader.pro.DecoderTileI;
import com.cytania.uio.ByteArray;
import com.cytania.uio.ByteArrayIO;

import java.io.IOException;

public class JpegDecoder extends ImageDecoder {

	Object[] rowData;

	public JpegDecoder(JpegReader reader) throws IOException {
		this(reader, null);
	}

	public JpegDecoder(JpegReader reader, Rectangle roi) throws IOException {
		super(reader, 0, roi);
		rowData = new Object[getImageHeight()];
		ArrayImageConsumer pixels = new ArrayImageConsumer(true);
		reader.getProducer(0).startProduction(pixels);
		fill(pixels);
	}

	void fill(ArrayImageConsumer pixels) {
		fill(rowData, (int[]) pixels.getArray(), getImageWidth(), bitsPerSample, getRowLength(getImageWidth(), pixelSize));
	}

	/**
	 * Packs ARGB pixels into rows of samples of the given bits: grey (the blue byte) or red, green, blue, then alpha if
	 * there is one sample more. A decoding stopped by the licence check gives no pixels: the rows stay empty.
	 */
	static void fill(Object[] rows, int[] argb, int w, int[] bits, int rowLength) {
		// Fewer than three samples is read as grey, taking the low (blue) byte; with three or
		// more, samples 0 to 2 are red, green and blue and any later sample takes the alpha byte.
		int colours = bits.length < 3 ? 1 : 3;
		// Rows are built only when a pixel array exists; otherwise every slot stays null.
		for (int y = 0; argb != null && y < rows.length; y++) {
			byte[] row = new byte[rowLength];
			ByteArray out = new ByteArray(row);
			for (int x = 0; x < w; x++) {
				int p = argb[y * w + x];
				for (int i = 0; i < bits.length; i++) {
					// For colour sample i the shift is 8 × (colours - 1 - i): with three colours,
					// sample 0 shifts by 16 and takes red.
					int v = i < colours ? p >> 8 * (colours - 1 - i) & 0xff : p >>> 24;
					// Scales 0..255 to 0..2^bits - 1, rounding down: 200 at 4 bits gives 200 × 15
					// / 255 = 11.
					ByteArrayIO.write(out, v * ((1 << bits[i]) - 1) / 255, bits[i]);
				}
			}
			rows[y] = row;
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
		if (col == 0) {
			byte tiles[][] = new byte[1][];
			tiles[0] = (byte[])rowData[row];
			return new DecoderTile(tiles, bitsPerSample, pixelSize, getTileWidth());
		} else {
			throw new IllegalArgumentException(message);
		}
	}

	public void clean() {
		rowData = null;
	}

	/**
	 * The arguments are not used: the length is the image width times sample precision times
	 * component count, so 100 pixels at 8 bits with 3 components give (2400 + 7) / 8 = 300 bytes.
	 */
	protected int getRowLength(int w, int bitsPerPixel) {
		SOFMarker sof = ((JpegReader) reader).getSof();
		return (getImageWidth() * sof.getSamplePrecision() * sof.getNf() + 7) / 8;
	}

	private static String message;

	// decode the stored message text
	static {
		String text = "";
		char bb[] = text.toCharArray();
		for (int i1 = 0, l = bb.length; i1 < l; i1++) {
			bb[i1] = (char) (bb[i1] ^ (i1 % 5 == 0 ? 61 : i1 % 5 == 1 ? 5 : i1 % 5 == 2 ? 111 : i1 % 5 == 3 ? 100 : 2));
		}
		text = new String(bb).intern();
		message = text;
	}
}
