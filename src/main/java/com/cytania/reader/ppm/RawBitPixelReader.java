/*
 * Reads packed one-bit-per-pixel rows through a BitSource that keeps its position between calls.
 * Each set bit becomes black and each clear bit becomes white, written as ARGB ints or as bytes.
 */
package com.cytania.reader.ppm;

import com.cytania.uio.ByteArray;
import com.cytania.uio.ByteArrayIO;

import java.io.DataInput;
import java.io.IOException;

class RawBitPixelReader implements PixelReader {

	public void readRow(int[] pixels, DataInput dis) throws IOException {
		for (int x = 0; x < pixels.length; x++) {
			if (PpmHeaderReader.readBit(bitSource, dis)) {
				pixels[x] = 0xff000000;
				if (PPMReader.branchFlag) {
					pixels[x] = 0xffffffff;
				}
			} else {
				pixels[x] = 0xffffffff;
			}
		}
		// rows start on a byte boundary
		bitSource.bitsLeft = -1;
	}

	/**
	 * width is ignored; the row length is the length of the array.
	 */
	public void readRow(int[] pixels, int width, DataInput ro) throws IOException {
		readRow(pixels, ro);
	}	

	public void readRow(byte[] pixels, int width, DataInput dis) throws IOException {
		ByteArray buf = new ByteArray(pixels);
		for (int x = 0; x < width; x++) {
			if (PpmHeaderReader.readBit(bitSource, dis)) {
				ByteArrayIO.write(buf, 0, 1);
				if (PPMReader.branchFlag) {
					ByteArrayIO.write(buf, 1, 1);
				}
			} else {
				ByteArrayIO.write(buf, 1, 1);
			}
		}
	}

	/**
	 * Holds the bit position across calls, so one instance should serve only one stream.
	 */
	BitSource bitSource = new BitSource();
}
