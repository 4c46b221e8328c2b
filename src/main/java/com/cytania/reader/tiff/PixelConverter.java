package com.cytania.reader.tiff;

import java.awt.image.ColorModel;

/**
 * Turns a row of 8-bit samples, samples of a pixel side by side, into the pixels of its colour model:
 * int ARGB pixels, or bytes for an IndexColorModel.
 */
public interface PixelConverter {
	ColorModel getColorModel();

	/**
	 * @param offset index of the first sample of the row in source
	 * @param width  number of pixels
	 */
	int[] convert(int[] dest, int offset, byte[] source, int width);

	/**
	 * This is the byte form, for an IndexColorModel: dest gets one byte per pixel for width
	 * pixels.
	 */
	byte[] convert(byte[] dest, int offset, byte[] source, int width);
}
