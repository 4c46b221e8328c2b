/*
 * Parses a GIF stream as a sequence of pages. The constructor skips the six signature bytes, reads
 * the logical screen descriptor and optional global color table, then creates GIFPage objects one
 * after another, each starting where the previous parse left the stream pointer, until the trailer
 * or a page without an image. Per-image queries delegate to the page's image descriptor and color
 * map, and producers are created on demand for one page with the region of interest set through
 * setROI. The file and byte-array constructors set little-endian order, which GIF's 16-bit fields
 * use; a passed RandomAccessInput is used as given.
 */
package com.cytania.reader.gif;

import com.cytania.java.Rectangle;
import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.ColorInfo;
import com.cytania.reader.ColorInfoBuilder;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.pro.ColorTable;
import com.cytania.reader.tiff.Rational;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.UIOStreamBuilder;
import com.cytania.util.Vector;

import java.io.File;
import java.io.IOException;

public class GIFReader extends AbstractImageReader {

	/**
	 * GIFPage objects in stream order; the image index is the position here.
	 */
	Vector pages = new Vector();

	public final static byte[] GIF_SIGNATURE_87A;

	public final static byte[] GIF_SIGNATURE_89A;
	public final static int IMAGE_SEPARATOR = 44;

	ColorMap globalColorMap;
	ScreenDescriptor screenDescriptor;
	/**
	 * One slot per image, sized after parsing; a slot stays null until setROI is called.
	 */
	Rectangle[] rois;

	private static final String[] decodedStrings;


	public GIFReader(File file) throws IOException {
		this(new UIOStreamBuilder(file).setByteOrder(RandomAccessInput.LITTLE_ENDIAN).create());
	}

	public GIFReader(File file, boolean iis) throws IOException {
		this(new UIOStreamBuilder(file)
				.setMode(iis ? decodedStrings[1] : "")
				.setByteOrder(RandomAccessInput.LITTLE_ENDIAN).create());
	}

	public GIFReader(byte[] data) throws IOException {
		this(new UIOStreamBuilder(data)
				.setMode(decodedStrings[1])
				.setByteOrder(RandomAccessInput.LITTLE_ENDIAN)
				.create());
	}

	public GIFReader(byte[] data, int offset, int length) throws IOException {
		this(new UIOStreamBuilder(data)
				.setMode(decodedStrings[1])
				.setStart(offset)
				.setLength(length)
				.setByteOrder(RandomAccessInput.LITTLE_ENDIAN)
				.create());
	}

	public GIFReader(RandomAccessInput ro) throws IOException {
		this(ro, 0);
	}

	public GIFReader(RandomAccessInput ro, long pos) throws IOException {
		this.ro = ro;
		byte[] b = new byte[6];
		ro.seek(pos);
		// The signature is only skipped here, not compared.
		ro.readFully(b); // skip GIF87a or GIF89a stuff
		pos = ro.getFilePointer();
		screenDescriptor = new ScreenDescriptor(ro, pos);
		if (screenDescriptor.hasGlobalColorTable()) {
			pos = ro.getFilePointer();
			globalColorMap = new ColorMap(ro, pos, screenDescriptor.getColorMapSize());
		}

		GIFPage page;
		do {
			// The next page starts where the previous page's parse stopped, just after its data
			// sub-blocks' zero terminator.
			pos = ro.getFilePointer();
			page = readPage(pos);
			if (page != null) {
				pages.add(page);
			}
		} while(page != null);
		// Allocated after parsing so its length equals the image count.
		rois = new Rectangle[getImageCount()];
	}

	public ScreenDescriptor getScreenDescriptor() {
		return screenDescriptor;
	}

	/**
	 * Returns false for null or data shorter than the signature; otherwise compares the first six
	 * bytes with the 87a signature, then with the 89a one.
	 */
	public static boolean canRead(byte[] data) {
		if (data == null || data.length < GIF_SIGNATURE_87A.length)
			return false;
		// check 87a
		boolean test = true;
		for (int i = 0; i < 6; i++) {
			test = test && data[i] == GIF_SIGNATURE_87A[i];
		}
		if (test)
			return true;
		// test 89a
		test = true;
		for (int i = 0; i < 6; i++) {
			test = test && data[i] == GIF_SIGNATURE_89A[i];
		}
		return test;
	}

	/**
	 * Peeks one byte: the trailer 0x3B ends the sequence, otherwise GIFPage reparses from pos.
	 * Extensions followed directly by the trailer give a page without descriptor, which is dropped
	 * and also ends the constructor's loop.
	 */
	private GIFPage readPage(long pos) throws IOException {
		ro.seek(pos);
		int c = ro.read();
		if(c == 0x3B) {
			return null;
		}
		GIFPage page = new GIFPage(ro, pos, this);
		return page.imageDescriptor != null ? page : null; // extensions just before the trailer are no page
	}

	public int getImageCount() {
		return pages.size();
	}

	public int getLeft(int imageIndex) {
		return getPage(imageIndex).imageDescriptor.left;
	}

	public int getTop(int imageIndex) {
		return getPage(imageIndex).imageDescriptor.top;
	}

	public int getWidth(int imageIndex) {
		return getPage(imageIndex).imageDescriptor.width;
	}

	public int getHeight(int imageIndex) {
		return getPage(imageIndex).imageDescriptor.height;
	}

	public int getChannelCount(int imageIndex) {
		GIFPage page = getPage(imageIndex);
		// Four channels when the first graphic control extension flags a transparent color,
		// otherwise three.
		return (page.useTransparentColor()) ? 4 : 3;
	}

	public void setROI(int imageIndex, Rectangle roi) {
		rois[imageIndex] = roi;
	}

	public Rectangle getROI(int imageIndex) {
		return rois[imageIndex];
	}

	@Override
	public ImageProducerAdapter getProducer0(int imageIndex) throws IOException {
		GIFPage page = getPage(imageIndex);
		// The ROI stored for this image at creation time, or null, is handed to the producer.
		ImageProducerAdapter ip = new GIFImageProducer(getFileInfo().getImageInfo(imageIndex), page);
		ip.setROI(rois[imageIndex]);
		return ip;
	}

	@Override
	public ImageProducerAdapter getProducer0(int imageIndex, int options) throws IOException {
		GIFPage page = getPage(imageIndex);
		ImageProducerAdapter ip = new GIFImageProducer(getFileInfo().getImageInfo(imageIndex), page, options);
		ip.setROI(rois[imageIndex]);
		return ip;
	}

	public GIFPage getPage(int index) {
		return (GIFPage) pages.elementAt(index);
	}

	public int getAvailableChannels(int imageIndex) {
		// Returns one fixed value for three channels and another for four.
		switch(getChannelCount(imageIndex)) {
			case 3 :
				return 131079;
			case 4 :
				return 1179655;
			default:
				throw new IllegalArgumentException();
		}
	}

	public int getOriginalChannels(int imageIndex) {
		return 131072;
	}

	/**
	 * Unlike the page's color model this is not raised to 8: a color resolution of 6 returns 6
	 * here while the model uses 8 bits.
	 */
	public int getPixelSize(int imageIndex) {
		GIFPage page = getPage(imageIndex);
		if (page.imageDescriptor.useLocalColorMap()) {
			return page.imageDescriptor.getBitsPerPixel();
		} else {
			return screenDescriptor.getColorResolution();
		}
	}

	public Rational getXResolution(int imageIndex) {
		return null;
	}

	public Rational getYResolution(int imageIndex) {
		return null;
	}

	public String getResolutionUnit(int imageIndex) {
		return decodedStrings[0];
	}

	@Override
	public ColorInfo getColorInfo(int imageIndex) throws IOException {
		GIFPage page = getPage(imageIndex);
		// Uses the page's active map, which is the local table when present and the global one
		// otherwise.
		ColorTable.ColorTableByte table = new ColorTable.ColorTableByte(getPixelSize(imageIndex), page.colorMap.colorTable, 3);
		return new ColorInfoBuilder().setColorTable(table).setBitsPerSample(new int[] { getPixelSize(imageIndex) }).create();
	}

	public int getSamplesPerPixel(int imageIndex) {
		return 1;
	}

	public int[] getBitsPerSample(int imageIndex) {
		return new int[] { getPixelSize(imageIndex) };
	}

	static {
		char[] buffer0 ="".toCharArray();
		for(int i = 0; i < buffer0.length; i++) {
			buffer0[i] = (char)(buffer0[i] ^ (((i % 5) == 0) ? 110 : ((i % 5) == 1) ? 59 : ((i % 5) == 2) ? 118 : ((i % 5) == 3) ? 56 : 49));
		}
		char[] buffer1 ="".toCharArray();
		for(int i = 0; i < buffer1.length; i++) {
			buffer1[i] = (char)(buffer1[i] ^ (((i % 5) == 0) ? 110 : ((i % 5) == 1) ? 59 : ((i % 5) == 2) ? 118 : ((i % 5) == 3) ? 56 : 49));
		}
		decodedStrings = new String[]{
				(new String(buffer0)).intern(),
				(new String(buffer1)).intern()
		};
		GIF_SIGNATURE_87A = new byte[]{};
		GIF_SIGNATURE_89A = new byte[]{};
	}
}
