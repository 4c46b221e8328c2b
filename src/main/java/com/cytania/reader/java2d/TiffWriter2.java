/*
 * Builds one TIFF directory from a BufferedImage and appends it to the inherited list of images to
 * write. addImage collects the entries in a fixed order: size, color entries chosen by
 * addColorEntries, compression, rows per strip, bits and samples per pixel, chunky planar layout,
 * and last the strips made from the pixel data. The shared IFDEntryFactory gets this writer's byte
 * order before any entry is made. Byte and single-bank int rasters are accepted, and other data
 * types throw IllegalArgumentException.
 */
package com.cytania.reader.java2d;

import com.cytania.reader.tiff.IFDEntryCollection;
import com.cytania.reader.tiff.IFDEntryFactory;
import com.cytania.reader.tiff.TiffWriter;
import com.cytania.reader.tiff.type.Compression;
import com.cytania.reader.tiff.type.PhotometricInterpretation;
import com.cytania.reader.tiff.type.PlanarConfiguration;
import com.cytania.uio.blob.Blob;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.io.IOException;

/**
 * TiffWriter which can add a BufferedImage as a new image.
 * 
 */
public class TiffWriter2 extends TiffWriter {

	public TiffWriter2() {
		super();
	}

	public TiffWriter2(int byteOrder) {
		super(byteOrder);
	}

	public synchronized void addImage(BufferedImage image, Compression compression, int rowsPerStrip) throws IOException {
		IFDEntryCollection collection = new IFDEntryCollection();
		// The factory's byte order is static shared state, so it must be set before the first
		// entry is created or entries may use another writer's order.
		IFDEntryFactory.setByteOrder(byteOrder);
		// Holds one bit size per band, for example {8, 8, 8} for 8-bit RGB, which gives
		// samplesPerPixel 3.
		int[] sampleSize = image.getSampleModel().getSampleSize();
		int samplesPerPixel = sampleSize.length;
		ColorModel model = image.getColorModel();
		boolean hasAlpha = model.hasAlpha();
		boolean isAlphaPremultiplied = model.isAlphaPremultiplied();
		int width = image.getWidth();
		int height = image.getHeight();

		// 1 width
		collection.addEntry(IFDEntryFactory.createWidth(width));
		// 2 height
		collection.addEntry(IFDEntryFactory.createHeight(height));
		// 3 photometricInterpretation
		// extra_samples
		addColorEntries(collection, samplesPerPixel, hasAlpha,
				isAlphaPremultiplied);
		// 4 compression
		collection.addEntry(IFDEntryFactory.createCompression(compression));
		// 5 rowsPerStrip
		collection.addEntry(IFDEntryFactory.createRowsPerStrip(rowsPerStrip));
		// 6 bitsPerSample
		collection.addEntry(IFDEntryFactory
				.createBitsPerSample(toShortArray(sampleSize)));
		// 7 samplesPerPixel
		collection.addEntry(IFDEntryFactory
				.createSamplesPerPixel((short) samplesPerPixel));
		// 8 planarConfiguration
		collection.addEntry(IFDEntryFactory.createPlanarConfiguration(PlanarConfiguration.PC_FORMAT_CHUNKY));
		// 9 dataBlob
		DataBuffer dataBuffer = image.getRaster().getDataBuffer();
		Blob[] blobs = null;
		switch (dataBuffer.getDataType()) {
		case DataBuffer.TYPE_BYTE:
			// Copies the data elements of the whole image, from (0, 0) to width by height, into
			// one new byte array.
			byte[] srcByte = (byte[]) image.getRaster().getDataElements(0, 0, width, height, null);
			blobs = createBlobs(rowsPerStrip, width, height,
					srcByte, sampleSize);
			break;
		case DataBuffer.TYPE_INT:
			int[][] bits = ((DataBufferInt) dataBuffer).getBankData();
			// Only a single bank can be written, so an int buffer with more than one bank is
			// rejected.
			if (bits.length > 1) {
				throw new IllegalArgumentException(messages[0]);
			}
			blobs = createBlobs(rowsPerStrip, width, height,
					bits[0], samplesPerPixel, hasAlpha);
			break;
		default:
			// Any other buffer type, such as short or float, is rejected, and the message carries
			// the type code.
			throw new IllegalArgumentException(messages[1] + dataBuffer.getDataType());
		}
		// The strips entry is added after all the descriptive entries, so each image is built in
		// full before it is stored.
		collection.addEntry(IFDEntryFactory.createStrips(blobs, rowsPerStrip));
		// Each call appends one complete directory, so calling addImage repeatedly gives a
		// multi-image file.
		elements.add(collection);
	}

	/**
	 * Converts int[] into short[]
	 * 
	 * @param input int values to convert
	 * @return values cast to short
	 */
	private short[] toShortArray(int[] input) {
		short[] newArray = new short[input.length];
		for (int i = 0; i < newArray.length; i++) {
			// The cast keeps the low 16 bits, which is enough for usual sample sizes such as 8 or
			// 16.
			newArray[i] = (short) input[i];
		}
		return newArray;
	}

	/**
	 * Adds color entries such as PhotometricInterpretation and
	 * ExtraSamples
	 * 
	 * @param collection IFDEntryCollection
	 * @param samplesPerPixel samples per pixel
	 * @param hasAlpha has alpha channel?
	 * @param isAlphaPremultiplied alpha premultiplied?
	 * @throws IOException if an entry can not be added
	 * @throws IllegalArgumentException if color model is not supported
	 */
	private static void addColorEntries(IFDEntryCollection collection, int samplesPerPixel, boolean hasAlpha, boolean isAlphaPremultiplied) throws IOException {
		// Sample count picks the photometric interpretation: 3 gives RGB; 4 with alpha gives RGB
		// plus an extra sample; 4 without alpha gives CMYK; 2 with alpha gives black-is-zero grey
		// plus an extra sample; 1 gives black-is-zero; any other count throws.
		if (samplesPerPixel == 3) {
			collection.addEntry(IFDEntryFactory.createPhotometricInterpretation(PhotometricInterpretation.PI_RGB));
		} else {
			if (samplesPerPixel == 4) {
				if (hasAlpha) {
					collection.addEntry(IFDEntryFactory.createPhotometricInterpretation(PhotometricInterpretation.PI_RGB));
					// 1 - associated alpha, 2 - unassociated alpha
					collection.addEntry(IFDEntryFactory.createExtraSamples(isAlphaPremultiplied ? 1
							: 2));
				} else {
					collection.addEntry(IFDEntryFactory.createPhotometricInterpretation(PhotometricInterpretation.PI_CMYK));
				}
			} else {
				if (samplesPerPixel == 2) {
					if (hasAlpha) {
						collection.addEntry(IFDEntryFactory.createPhotometricInterpretation(PhotometricInterpretation.PI_BLACK_IS_ZERO));
						// 1 - associated alpha, 2 - unassociated alpha
						collection.addEntry(IFDEntryFactory.createExtraSamples(isAlphaPremultiplied ? 1
								: 2));
					} else {
						throw new IllegalArgumentException(messages[1] + samplesPerPixel);
					}
				} else {
					if (samplesPerPixel == 1) {
						collection.addEntry(IFDEntryFactory.createPhotometricInterpretation(PhotometricInterpretation.PI_BLACK_IS_ZERO));
					} else {
						throw new IllegalArgumentException(messages[1] + samplesPerPixel);
					}
				}
			}
		}
	}

	private static String[] messages = {
			"",
			""
	};
}
