package com.cytania.reader.tiff;

import com.cytania.reader.tiff.type.Compression;
import com.cytania.reader.tiff.type.PhotometricInterpretation;
import com.cytania.reader.tiff.type.PlanarConfiguration;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.blob.Blob;

import java.io.IOException;

/**
 * Creates the entries of a TIFF image; they get the byte order last set.
 */
public class IFDEntryFactory implements TiffConstants {
	/**
	 * Static and shared, so setByteOrder affects every entry created afterwards, from any thread.
	 */
	static int byteOrder = RandomAccessInput.BIG_ENDIAN;

	public static void setByteOrder(int order) {
		byteOrder = order;
	}

	private static IFDEntry createLong(IFDEntryMeta meta, int value) {
		return new IFDEntry(meta.getTag(), LONG, 1, byteOrder, new int[] { value });
	}

	private static IFDEntry createShort(IFDEntryMeta meta, int value) {
		// Narrowed to 16 bits; getInt reads it back unsigned, so 40000 comes back as 40000.
		return new IFDEntry(meta.getTag(), SHORT, 1, byteOrder, new short[] { (short) value });
	}

	public static IFDEntry createWidth(int width) throws IOException {
		return createLong(IFDEntryMeta.IMAGE_WIDTH, width);
	}

	public static IFDEntry createHeight(int height) throws IOException {
		return createLong(IFDEntryMeta.IMAGE_LENGTH, height);
	}

	public static IFDEntry createRowsPerStrip(int rowsPerStrip) throws IOException {
		return createLong(IFDEntryMeta.ROWS_PER_STRIP, rowsPerStrip);
	}

	public static IFDEntry createArtist(String artist) throws IOException {
		// The terminating NUL is part of the count; characters outside ISO-8859-1 are replaced.
		byte[] b = (artist + "\0").getBytes("ISO-8859-1");
		return new IFDEntry(IFDEntryMeta.ARTIST.getTag(), ASCII, b.length, byteOrder, b);
	}

	public static IFDEntry createBitsPerSample(short[] bitsPerSample) throws IOException {
		return new IFDEntry(IFDEntryMeta.BITS_PER_SAMPLE.getTag(), SHORT, bitsPerSample.length, byteOrder, bitsPerSample);
	}

	public static IFDEntry createSamplesPerPixel(short samplesPerPixel) throws IOException {
		return createShort(IFDEntryMeta.SAMPLES_PER_PIXEL, samplesPerPixel);
	}

	public static IFDEntry createCompression(Compression compression) throws IOException {
		return createShort(IFDEntryMeta.COMPRESSION, compression.value);
	}

	public static IFDEntry createPhotometricInterpretation(PhotometricInterpretation pi) throws IOException {
		return createShort(IFDEntryMeta.PHOTOMETRIC_INTERPRETATION, pi.value);
	}

	public static IFDEntry createPlanarConfiguration(PlanarConfiguration planarConfiguration) throws IOException {
		return createShort(IFDEntryMeta.PLANAR_CONFIGURATION, planarConfiguration.value);
	}

	public static IFDEntry createExtraSamples(int extraSamples) throws IOException {
		return createShort(IFDEntryMeta.EXTRA_SAMPLES, extraSamples);
	}

	/**
	 * @return StripOffsets (pointing to the blobs, which a writer writes), StripByteCounts and RowsPerStrip
	 */
	public static IFDEntry[] createStrips(Blob[] strips, int rowsPerStrip) throws IOException {
		int[] lengths = new int[strips.length];
		for (int i = 0; i < strips.length; i++) {
			// Blobs of any other kind count as length 0.
			lengths[i] = IFDHelper.getLength(strips[i]);
		}
		// The offsets start as zeros; writeIFD writes the real ones from values once it has placed
		// the blobs.
		IFDEntry offsets = new IFDEntry(IFDEntryMeta.STRIP_OFFSETS.getTag(), LONG, strips.length, byteOrder, new int[strips.length]);
		for (int i = 0; i < strips.length; i++) {
			offsets.values.add(strips[i]);
		}
		IFDEntry byteCounts = new IFDEntry(IFDEntryMeta.STRIP_BYTE_COUNTS.getTag(), LONG, strips.length, byteOrder, lengths);
		// In this order: offsets, byte counts, rows per strip.
		return new IFDEntry[] { offsets, byteCounts, createRowsPerStrip(rowsPerStrip) };
	}
}
