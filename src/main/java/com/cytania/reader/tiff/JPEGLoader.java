package com.cytania.reader.tiff;

import com.cytania.reader.ArrayImageConsumer;
import com.cytania.reader.ImageInfo;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.uio.RandomAccessInput;

import java.awt.image.ImageProducer;
import java.io.IOException;

/**
 * Decodes JPEG strips or tiles (compression 7, and 6 with strips) with JpegReader. A strip or tile that lacks
 * the tables takes them from the tables given (JPEGTables): their markers up to EOI, then those of the strip
 * after its SOI. JpegReader gives RGB for three or more components.
 */
public class JPEGLoader extends UncompressedAdapter {
	byte[] tables;

	public JPEGLoader(ImageInfo info, RandomAccessInput ro, ImageFileDirectory ifd, int byteOrder, byte[] tables) throws IOException {
		super(info, ro, ifd, byteOrder);
		this.tables = tables;
		// The decoded JPEG holds 8-bit samples with no predictor and no subsampling left, so the
		// base class must undo neither.
		bps = 8;
		predictor = 1;
		hSub = vSub = 1;
		// JpegReader turns chunky data of three or more samples into RGB, so they are read as
		// three RGB samples and any further sample is dropped.
		if (!planar && spp >= 3) {
			spp = 3;
			photometric = 2;
		}
	}

	/**
	 * @return the JPEG stream of a strip or tile
	 */
	byte[] getJpeg(byte[] data) {
		// Under 4 bytes the tables cannot hold SOI and EOI, and under 2 bytes the strip cannot
		// hold SOI; either way the strip is used as the whole stream.
		if (tables == null || tables.length < 4 || data.length < 2) {
			return data;
		}
		// The tables lose their last 2 bytes and the strip its first 2. For example, 100 bytes of
		// tables and a 500-byte strip give 98 + 498 = 596 bytes.
		byte[] jpeg = new byte[tables.length - 2 + data.length - 2];
		System.arraycopy(tables, 0, jpeg, 0, tables.length - 2);
		System.arraycopy(data, 2, jpeg, tables.length - 2, data.length - 2);
		return jpeg;
	}

	/**
	 * @return the producer of the pixels of a JPEG stream
	 */
	ImageProducer getProducer(byte[] jpeg) throws IOException {
		return new JpegReader(jpeg).getProducer0(0);
	}

	protected byte[] decode(byte[] data, int size) throws IOException {
		int n = planar ? 1 : spp;
		// The argument picks the array kind that the casts below expect: byte[] for one sample,
		// int[] RGB for three.
		ArrayImageConsumer consumer = new ArrayImageConsumer(n == 1 ? 2 : 1);
		getProducer(getJpeg(data)).startProduction(consumer);
		Object pixels = consumer.getArray();
		int w = consumer.getWidth();
		int rowBytes = chunkWidth * n;
		byte[] out = new byte[size];
		// Rows and columns are cut to what both the decoded image and size hold; whatever the JPEG
		// does not cover stays 0.
		for (int y = 0, h = Math.min(consumer.getHeight(), size / rowBytes); y < h; y++) {
			for (int x = 0, m = Math.min(w, chunkWidth); x < m; x++) {
				int o = y * rowBytes + x * n;
				if (n == 1) {
					out[o] = ((byte[]) pixels)[y * w + x];
				} else {
					int p = ((int[]) pixels)[y * w + x];
					out[o] = (byte) (p >> 16);
					out[o + 1] = (byte) (p >> 8);
					out[o + 2] = (byte) p;
				}
			}
		}
		return out;
	}
}
