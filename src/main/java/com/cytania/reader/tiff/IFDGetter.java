package com.cytania.reader.tiff;

import com.cytania.reader.tiff.type.Compression;
import com.cytania.reader.tiff.type.PhotometricInterpretation;
import com.cytania.reader.tiff.type.ResolutionUnit;

import java.io.IOException;

/**
 * Typed values of the entries of an ImageFileDirectory (ifd.get.*). A missing entry gives the tag's
 * default value, or null / 0 where the tag has none.
 */
public class IFDGetter {
	private final ImageFileDirectory ifd;

	IFDGetter(ImageFileDirectory ifd) {
		this.ifd = ifd;
	}

	IFDEntry getEntry(int tag) {
		return ifd.getEntryByTag(tag);
	}

	IFDEntry getEntry(String name) {
		return ifd.getEntryByName(name);
	}

	/**
	 * Reads the first number; an entry that is present but holds no numbers gives 0, not the
	 * default.
	 */
	int getInt(IFDEntryMeta meta, int defaultValue) {
		IFDEntry e = getEntry(meta.getTag());
		return e != null ? e.getInt(0) : defaultValue;
	}

	private int[] getInts(IFDEntryMeta meta) {
		IFDEntry e = getEntry(meta.getTag());
		return e != null ? e.getInts() : null;
	}

	private Object getData(IFDEntryMeta meta) {
		IFDEntry e = getEntry(meta.getTag());
		return e != null ? e.data : null;
	}

	private String getString(IFDEntryMeta meta) {
		IFDEntry e = getEntry(meta.getTag());
		try {
			// Only an ASCII entry gives a String here; other types give arrays.
			return e != null ? (String) e.getValue() : null;
		} catch (IOException ex) {
			return null;
		}
	}

	private Rational getRational(IFDEntryMeta meta) {
		int[] v = getInts(meta);
		// Both parts are masked to unsigned, and an entry with fewer than two numbers gives null.
		// For example, ints {72, 1} give 72/1.
		return v != null && v.length >= 2 ? new Rational(v[0] & 0xffffffffL, v[1] & 0xffffffffL) : null;
	}

	public String make() {
		return getString(IFDEntryMeta.MAKE);
	}

	public String model() {
		return getString(IFDEntryMeta.MODEL);
	}

	public int imageWidth() {
		return getInt(IFDEntryMeta.IMAGE_WIDTH, 0);
	}

	public int imageHeight() {
		return getInt(IFDEntryMeta.IMAGE_LENGTH, 0);
	}

	public int samplesPerPixel() {
		// The default comes from the tag's meta.
		return getInt(IFDEntryMeta.SAMPLES_PER_PIXEL, IFDEntryMeta.SAMPLES_PER_PIXEL.getDefaultValue());
	}

	/**
	 * @return RowsPerStrip, the image height if missing (one strip)
	 */
	public int rowsPerStrip() {
		// The fallback is evaluated even when the entry exists; with the height also missing it is
		// 0.
		return getInt(IFDEntryMeta.ROWS_PER_STRIP, imageHeight());
	}

	public int tileWidth() {
		return getInt(IFDEntryMeta.TILE_WIDTH, 0);
	}

	public int tileHeight() {
		return getInt(IFDEntryMeta.TILE_LENGTH, 0);
	}

	public int jpegSOI() {
		return getInt(IFDEntryMeta.JPEG_SOI, 0);
	}

	public int jpegDataLength() {
		return getInt(IFDEntryMeta.JPEG_DATA_LENGTH, 0);
	}

	/**
	 * @return BitsPerSample, {1} if missing
	 */
	public int[] bitsPerSample() {
		int[] bps = getInts(IFDEntryMeta.BITS_PER_SAMPLE);
		// The bilevel default: one sample of one bit.
		return bps != null ? bps : new int[] { 1 };
	}

	public int[] stripOffsets() {
		// null if missing; SHORT offsets are widened unsigned.
		return getInts(IFDEntryMeta.STRIP_OFFSETS);
	}

	public int[] stripByteCounts() {
		return getInts(IFDEntryMeta.STRIP_BYTE_COUNTS);
	}

	public int[] tileOffsets() {
		return getInts(IFDEntryMeta.TILE_OFFSETS);
	}

	public int[] tileByteCounts() {
		return getInts(IFDEntryMeta.TILE_BYTE_COUNTS);
	}

	public PhotometricInterpretation photometricInterpretation() {
		// A missing entry falls back to the meta's default before conversion.
		return PhotometricInterpretation.valueOf(getInt(IFDEntryMeta.PHOTOMETRIC_INTERPRETATION,
				IFDEntryMeta.PHOTOMETRIC_INTERPRETATION.getDefaultValue()));
	}

	public Compression compression() {
		return Compression.valueOf(getInt(IFDEntryMeta.COMPRESSION, IFDEntryMeta.COMPRESSION.getDefaultValue()));
	}

	public ResolutionUnit resolutionUnit() {
		return ResolutionUnit.valueOf(getInt(IFDEntryMeta.RESOLUTION_UNIT, IFDEntryMeta.RESOLUTION_UNIT.getDefaultValue()));
	}

	public byte[] jpegTables() {
		// The cast expects byte data; null if the entry is missing.
		return (byte[]) getData(IFDEntryMeta.JPEG_TABLES);
	}

	public short[] colorMap() {
		// The cast expects SHORT data; null if the entry is missing.
		return (short[]) getData(IFDEntryMeta.COLOR_MAP);
	}

	public Rational xResolution() {
		return getRational(IFDEntryMeta.X_RESOLUTION);
	}

	public Rational yResolution() {
		return getRational(IFDEntryMeta.Y_RESOLUTION);
	}

	/**
	 * @return the value of the entry with the given name (see IFDEntry.getValue), null if there is none
	 */
	public Object getValue(String name) throws IOException {
		IFDEntry e = getEntry(name);
		return e != null ? e.getValue() : null;
	}
}
