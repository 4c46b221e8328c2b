/*
 * Holds one image of a GIF stream. The constructor parses, from its start offset, any extension
 * blocks, then the image descriptor, an optional local color table and the LZW sub-blocks, which
 * are kept as raw compressed bytes in dataBlocks. Color models are built lazily from colorMap,
 * which starts as the reader's global map and is replaced by a local one when the descriptor asks
 * for it. Transparency comes from the first graphic control extension only. The rows array and
 * lastDecodedRow are exposed through accessors; this class does not fill them.
 */
package com.cytania.reader.gif;

import com.cytania.uio.RandomAccessInput;
import com.cytania.util.Vector;

import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.io.IOException;

public class GIFPage {

	RandomAccessInput input;
	/**
	 * points to the start of this page
	 */
	long startOffset;
	Vector extensionBlocks = new Vector();

	int lzwMinCodeSize;
	Vector dataBlocks = new Vector();

	// always points to the correct color table (map)
	ColorMap colorMap;
	GIFReader reader;

	ColorModel colorModel;
	ColorModel[] colorModels;

	private static final String errorPrefix;

	static final int[] EMPTY_INTS = new int[0];

	/**
	 * The first four values are the starting rows of the four GIF interlace passes.
	 */
	static final int[] INTERLACE_START_ROWS = {0, 4, 2, 1, -1};

	static {
		char[] buffer = "".toCharArray();
		for(int i = 0; i < buffer.length; i++) {
			buffer[i] = (char)(buffer[i] ^ (((i % 5) == 0) ? 94 : ((i % 5) == 1) ? 75 : ((i % 5) == 2) ? 108 : ((i % 5) == 3) ? 53 : 42));
		}
		errorPrefix = (new String(buffer)).intern();
	}

	public GIFPage(RandomAccessInput input, long startOffset, GIFReader reader) throws IOException {
		this.input = input;
		this.startOffset = startOffset;
		this.reader = reader;
		// Null when the screen has no global table, so a page without a local table then has no
		// map.
		this.colorMap = reader.globalColorMap;
		readPage();
		// Slots 0 to 2 hold single-channel models and slot 4 the full model, as chosen by
		// getModeIndex.
		colorModels = new ColorModel[5];
	}

	ColorModel getColorModel() {
		if (colorModel == null)
			colorModel = createColorModel();
		return colorModel;

	}

	ColorModel getColorModelForMode(long mode) {
		int index = getModeIndex(mode);
		if(colorModels[index] == null){
			colorModels[index] = createColorModel(index);
		}
		return colorModels[index];
	}

	/**
	 * volatile so a row index written by one thread is seen by another thread polling progress.
	 */
	volatile int lastDecodedRow;

	public int getLastDecodedRow() {
		return lastDecodedRow;
	}

	public void setLastDecodedRow(int lastDecodedRow) {
		this.lastDecodedRow = lastDecodedRow;
	}

	public byte[] getRow(int rowNumber)  {
		return rows[rowNumber];
	}

	byte[][] rows;


	private void readPage() throws IOException {
		/*
		 * reads extension blocks in a loop
		 */
		input.seek(startOffset);
		int code = -1;
		long pos;
		do {
			// The position is taken before the introducer is read so each block can be parsed from
			// its first byte; the factory rereads the 0x21 there.
			pos = input.getFilePointer();
			code = input.read();
			if (code == 0x21) {
				GIFExtensionBlock block = ExtensionBlockFactory.createExtension(input, pos);
				if (block != null) {
					extensionBlocks.add(block);
				}
				continue; // read next block
			}
			break; // no more extension blocks
		} while (true);

		// code now holds the first non-extension byte: 44 starts an image, 0x3B is the trailer and
		// leaves imageDescriptor null, and anything else, including -1 at end of stream, is an
		// error.
		if (code == GIFReader.IMAGE_SEPARATOR) {
			imageDescriptor = new ImageDescriptor(input, pos);
			if (imageDescriptor.useLocalColorMap()) {
				colorMap = new ColorMap(input, input.getFilePointer(), imageDescriptor.getColorMapSize());
			}
			// The LZW minimum code size byte follows the local color table; the sub-blocks after
			// it are collected until their zero terminator.
			lzwMinCodeSize = input.read();
			readDataBlocks(input);
		} else if (code != 0x3B) {
			throw new IOException(errorPrefix + code);
		}
	}

	public int getExtensionBlockCount() {
		return extensionBlocks.size();
	}

	public int getExtensionBlockCount(int type) {
		int count = 0;
		for (int i = 0, n = extensionBlocks.size(); i < n; i++) {
			GIFExtensionBlock block = (GIFExtensionBlock) extensionBlocks.elementAt(i);
			if (type == block.getExtensionType())
				count++;
		}
		return count;
	}

	public GIFExtensionBlock getExtensionBlock(int index) {
		return (GIFExtensionBlock) extensionBlocks.elementAt(index);
	}

	/**
	 * index counts only blocks of the given type; for example type 0xF9 with index 1 returns the
	 * second graphic control extension even if comment blocks lie between, and null if there are
	 * fewer.
	 */
	public GIFExtensionBlock getExtensionBlock(int type, int index) {
		int count = 0;
		for (int i = 0, n = extensionBlocks.size(); i < n; i++) {
			GIFExtensionBlock block = (GIFExtensionBlock) extensionBlocks.elementAt(i);
			if (type == block.getExtensionType()) {
				if (count++ == index) {
					return block;
				}
			}
		}
		return null;
	}

	private void readDataBlocks(RandomAccessInput input) throws IOException {
		int size = -1;
		do {
			size = input.read();
			if (size <= 0)
				break; // last block read (or end of stream)
			byte[] buffer = new byte[size];
			input.readFully(buffer);
			dataBlocks.add(buffer);
		} while (true);
	}

	ImageDescriptor imageDescriptor;

	protected ColorModel createColorModel() {

		int bpp = 0;
		// If local color model present its size of color map
		// and bits per pixel may be different from global color map
		int extCount = getExtensionBlockCount(0xF9);
		if (imageDescriptor.useLocalColorMap()) {
			bpp = imageDescriptor.getBitsPerPixel();
		} else {
			bpp = reader.screenDescriptor.getColorResolution();
		}
		// Depths 5 to 7 are raised to 8, e.g. a color resolution of 6 becomes 8, while 1 to 4 and
		// 8 pass through; the map size stays r.length.
		if(bpp > 4 && bpp < 8) bpp = 8;

		byte[] r = colorMap.getChannel(0);
		byte[] g = colorMap.getChannel(1);
		byte[] b = colorMap.getChannel(2);

		ColorModel cm = null;
		if (extCount == 0) { // no extension block
			cm = new IndexColorModel(bpp, r.length, r, g, b);
		} else {
			// has extension
			GraphicColorExtension gce = (GraphicColorExtension) getExtensionBlock(0xF9, 0);
			// Only the first graphic control extension is consulted.
			if (gce.useTransparentColor()) {
				// data has transparent pixels
				byte[] a = new byte[r.length];
				for (int ii = 0; ii < a.length; ii++) {
					a[ii] = (byte) 0xff;
				}
				// All entries are opaque except the transparent one, whose index is clamped to the
				// last entry: with a 16-entry map and index 20, entry 15 becomes transparent.
				a[Math.min(gce.getTransparentColorIndex(), r.length - 1)] = 0;
				cm = new IndexColorModel(bpp, r.length, r, g, b, a);
			} else {
				// no transparent pixels
				cm = new IndexColorModel(bpp, r.length, r, g, b);
			}
		}
		return cm;
	}

	/*
	 * ch is channel number
	 * 0 is RED
	 * 1 is GREEN
	 * 2 is BLUE
	 */
	protected ColorModel createColorModel(int ch) {
		switch(ch) {
			case 0:
			case 1:
			case 2: {
				// Reuses the full model's pixel size and puts the chosen channel into red, green
				// and blue alike, giving a gray image of that channel.
				int bits = getColorModel().getPixelSize();
				byte[] a = colorMap.getChannel(ch);
				return new IndexColorModel(bits, a.length, a, a, a);
			}
			default:
				return createColorModel();
		}
	}

	/**
	 * Modes 1, 2 and 4 map to channel slots 0, 1 and 2; 131072, 7 and 1048583 map to the
	 * full-color slot 4; any other value falls back to slot 0.
	 */
	static int getModeIndex(long imageReadMode) {
		if(imageReadMode == 1L)
			return 0;
		if(imageReadMode == 2L)
			return 1;
		if(imageReadMode == 4L)
			return 2;
		if(imageReadMode == 131072L || imageReadMode == 7L || imageReadMode == 1048583L)
			return 4;
		return 0;
	}

	public boolean useTransparentColor() {
		int count = getExtensionBlockCount(0xF9);
		if (count != 0) {
			GraphicColorExtension gce = (GraphicColorExtension) getExtensionBlock(0xF9, 0);
			return gce.useTransparentColor();
		}
		return false;
	}

}
