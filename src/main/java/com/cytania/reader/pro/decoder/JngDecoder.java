/*
 * Decodes a JNG image fully in the constructor. The reader's producer writes ARGB pixels into an
 * ArrayImageConsumer, and JpegDecoder.fill packs them into one byte row per image line. getTile
 * then returns those stored rows as single-row tiles until clean drops them.
 */
package com.cytania.reader.pro.decoder;

import com.cytania.java.Rectangle;
import com.cytania.reader.ArrayImageConsumer;
import com.cytania.reader.jng.JNGReader;
import com.cytania.reader.pro.DecoderTile;
import com.cytania.reader.pro.DecoderTileI;

import java.io.IOException;

public class JngDecoder extends ImageDecoder {

	Object[] rowData;

	public JngDecoder(JNGReader reader) throws IOException {
		this(reader, null);
	}

	public JngDecoder(JNGReader reader, Rectangle roi) throws IOException {
		super(reader, 0, roi);
		// One slot per image row; if the producer delivers no pixel array, fill leaves every slot
		// null.
		rowData = new Object[getImageHeight()];
		ArrayImageConsumer pixels = new ArrayImageConsumer(true);
		reader.getProducer(0).startProduction(pixels);
		fill(pixels);
	}

	void fill(ArrayImageConsumer pixels) {
		JpegDecoder.fill(rowData, (int[]) pixels.getArray(), getImageWidth(), bitsPerSample, getRowLength(getImageWidth(), pixelSize));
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
			tiles[0] = (byte[])rowData[row];
			return new DecoderTile(tiles, bitsPerSample, pixelSize, getTileWidth());
		} else {
			throw new IllegalArgumentException(message);
		}
	}

	public void clean() {
		rowData = null;
	}

	protected int getRowLength(int w, int bitsPerPixel) {
		// Rows are rounded up to whole bytes: 5 pixels at 12 bits give (60 + 7) / 8 = 8 bytes.
		return (w * bitsPerPixel + 7) / 8;
	}

	private static String message;

	// decode the stored message text
	static {
		String text = "";
		char bb[] = text.toCharArray();
		for (int i1 = 0, l = bb.length; i1 < l; i1++) {
			bb[i1] = (char) (bb[i1] ^ (i1 % 5 == 0 ? 66 : i1 % 5 == 1 ? 32 : i1 % 5 == 2 ? 111 : i1 % 5 == 3 ? 65 : 2));
		}
		text = new String(bb).intern();
		message = text;
	}
}
