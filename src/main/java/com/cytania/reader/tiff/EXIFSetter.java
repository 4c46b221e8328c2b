package com.cytania.reader.tiff;

import com.cytania.reader.tiff.type.Compression;
import com.cytania.reader.tiff.type.Orientation;
import com.cytania.reader.tiff.type.PhotometricInterpretation;
import com.cytania.reader.tiff.type.ResolutionUnit;
import com.cytania.uio.blob.Blob;

import java.io.IOException;

/**
 * Sets the entries of the first IFD of an EXIF (exif.set.*).
 */
public class EXIFSetter implements TiffConstants {
	private final EXIF exif;

	EXIFSetter(EXIF exif) {
		this.exif = exif;
	}

	private void put(IFDEntry entry) {
		// Every entry is written in the EXIF's byte order, whatever order it was made with.
		entry.byteOrder = exif.getByteOrder();
		IFDHelper.putEntry(exif.getFirstIfd(), entry);
	}

	private void putShort(IFDEntryMeta meta, int value) {
		// The value is cut to 16 bits.
		put(new IFDEntry(meta.getTag(), SHORT, 1, exif.getByteOrder(), new short[] { (short) value }));
	}

	private void putRational(IFDEntryMeta meta, Rational r) {
		// Stored as two ints, numerator first.
		put(new IFDEntry(meta.getTag(), RATIONAL, 1, exif.getByteOrder(), new int[] { (int) r.numerator, (int) r.denominator }));
	}

	public void width(int width) throws IOException {
		put(IFDEntryFactory.createWidth(width));
	}

	public void height(int height) throws IOException {
		put(IFDEntryFactory.createHeight(height));
	}

	public void photometricInterpretation(PhotometricInterpretation pi) throws IOException {
		put(IFDEntryFactory.createPhotometricInterpretation(pi));
	}

	public void samplesPerPixel(short samplesPerPixel) throws IOException {
		put(IFDEntryFactory.createSamplesPerPixel(samplesPerPixel));
	}

	/**
	 * Sets the same bit depth for each of the samples per pixel set so far.
	 */
	public void bitsPerSample(int bits) throws IOException {
		// SamplesPerPixel must be set first; there is one entry per sample.
		short[] bps = new short[exif.getFirstIfd().get.samplesPerPixel()];
		for (int i = 0; i < bps.length; i++) {
			bps[i] = (short) bits;
		}
		// 3 samples and 8 bits give 8, 8, 8.
		put(IFDEntryFactory.createBitsPerSample(bps));
	}

	public void orientation(Orientation orientation) {
		putShort(IFDEntryMeta.ORIENTATION, orientation.value);
	}

	public void compression(Compression compression) throws IOException {
		put(IFDEntryFactory.createCompression(compression));
	}

	public void xResolution(Rational r) {
		putRational(IFDEntryMeta.X_RESOLUTION, r);
	}

	public void yResolution(Rational r) {
		putRational(IFDEntryMeta.Y_RESOLUTION, r);
	}

	public void resolutionUnit(ResolutionUnit unit) {
		putShort(IFDEntryMeta.RESOLUTION_UNIT, unit.value);
	}

	public void jpegTables(byte[] tables) {
		// The count is the byte length of the tables.
		put(new IFDEntry(IFDEntryMeta.JPEG_TABLES.getTag(), UNDEFINED, tables.length, exif.getByteOrder(), tables));
	}

	public void strips(Blob[] strips, int rowsPerStrip) throws IOException {
		// Every entry createStrips returns is put, in its order.
		IFDEntry[] entries = IFDEntryFactory.createStrips(strips, rowsPerStrip);
		for (int i = 0; i < entries.length; i++) {
			put(entries[i]);
		}
	}
}
