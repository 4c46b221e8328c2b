/*
 * Serves the rows of one GIF page as single-row tiles. Both constructors call getAsArray so the
 * page's rows are decoded before any tile is requested. readRow then takes rows straight from the
 * page, or copies just the region of interest into a new packed row when a region is set.
 */
package com.cytania.reader.pro.decoder;

import com.cytania.java.Rectangle;
import com.cytania.reader.gif.GIFPage;
import com.cytania.reader.gif.GIFReader;
import com.cytania.reader.pro.DecoderTile;
import com.cytania.reader.pro.DecoderTileI;
import com.cytania.uio.ByteArray;
import com.cytania.uio.ByteArrayIO;

import java.io.IOException;

public class GifDecoder extends ImageDecoder {

	GIFPage page;

	public GifDecoder(GIFReader reader, int pageIndex, Rectangle roi) throws IOException {
		super(reader, pageIndex, roi);
		page = reader.getPage(pageIndex);
		reader.getAsArray(pageIndex, false); // a production decodes the page's rows
	}

	public GifDecoder(GIFReader reader, int pageIndex) throws IOException {
		super(reader, pageIndex);
		page = reader.getPage(pageIndex);
		reader.getAsArray(pageIndex, false); // a production decodes the page's rows
	}

	/**
	 * Nothing to release: the rows stay held by the page.
	 */
	public void clean() {
	}

	protected int getRowLength(int w, int bps) {
		// Bit-packed rows are rounded up to whole bytes: 10 pixels at 4 bits give (40 + 7) / 8 = 5
		// bytes.
		return (w * bps + 7) / 8;
	}

	@Override
	public DecoderTileI getTile(int col, int row) throws IOException {
		if (col == 0) {
			byte tiles[][] = new byte[1][];
			tiles[0] = readRow(row);
			return new DecoderTile(tiles, colorInfo.getBitsPerSample(), colorInfo.getBitsPerPixel(), getTileWidth());
		} else {
			throw new IllegalArgumentException(message);
		}
	}

	@Override
	public int getTileHeight() {
		return 1;
	}

	@Override
	public int getTileWidth() {
		return getImageWidth();
	}

	protected byte[] readRow(int row) {
		if (roi == null) {
			return page.getRow(row);
		} else {
			// Region rows are offset by roi.y, and the copy below starts roi.x pixels into the
			// source row.
			byte[] data = page.getRow(row + roi.y);
			byte[] chunk = new byte[getRowLength(roi.width, pixelSize)];

			ByteArray input = new ByteArray(data);
			ByteArray output = new ByteArray(chunk);
			// The start is split into whole bytes and leftover bits: with 4-bit pixels and roi.x
			// 3, 12 bits become 1 byte plus 4 bits.
			int skipBytes = (roi.x * pixelSize) / 8;
			int skipBits = (roi.x * pixelSize) % 8;
			if (skipBytes > 0)
				ByteArrayIO.skipBytes(input, skipBytes);
			if (skipBits != 0)
				ByteArrayIO.skipBits(input, skipBits);
			int v = 0;
			// Copying pixel by pixel repacks the region from the first bit of chunk, so the output
			// is byte aligned even when the source start is not.
			for (int i = 0; i < roi.width; i++) {
				v = ByteArrayIO.read(input, pixelSize);
				ByteArrayIO.write(output, v, pixelSize);
			}
			return chunk;
		}
	}

	private static String message;

	// decode the stored message text
	static {
		String text = "";
		char bb[] = text.toCharArray();
		for (int i1 = 0, l = bb.length; i1 < l; i1++) {
			bb[i1] = (char) (bb[i1] ^ (i1 % 5 == 0 ? 67 : i1 % 5 == 1 ? 31 : i1 % 5 == 2 ? 75 : i1 % 5 == 3 ? 10 : 100));
		}
		text = new String(bb).intern();
		message = text;
	}
}
