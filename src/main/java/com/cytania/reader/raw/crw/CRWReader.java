/*
 * Reads CIFF-structured raw files, which hold three embedded JPEG streams exposed as images 0, 1
 * and 2. A CIFFinfo parsed from a big-endian view of the input supplies the offsets of the main
 * image, preview and thumbnail. Each index gets a JpegReader over the input from that offset
 * onward, created lazily and cached in readers, and most queries delegate to that reader's image
 * 0. The static reversed flag changes both offset and source selection in createImageReader, and
 * the byte-array constructor flips it whenever EventSource.toggled is set, coupling it with
 * CR2Reader's state.
 */
package com.cytania.reader.raw.crw;

import com.cytania.java.EventSource;
import com.cytania.java.Rectangle;
import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.ColorInfo;
import com.cytania.reader.ImageProcOptions;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.ImageReader;
import com.cytania.reader.Cytania;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.raw.ciff.CIFFinfo;
import com.cytania.reader.tiff.Rational;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.UIOStreamBuilder;

import java.awt.Image;
import java.io.File;
import java.io.IOException;

/**
 * <p>
 * CRWReader class.
 * </p>
 *
 */
public class CRWReader extends AbstractImageReader {

//	CIFF=Camera Image File Format
	public static final byte[] CRW_SIGNATURE = new byte[]{73, 73, 26, 0, 0, 0, 72, 69,
			65, 80, 67, 67, 68, 82, 2};

	/**
	 * Each constructor sets one of file, data and ro; createImageReader checks them in that order.
	 */
	File file;
	byte[] data;

	/**
	 * Directory information that provides the three JPEG offsets.
	 */
	CIFFinfo info;

	/**
	 * Lazy cache indexed by image number 0 to 2; a slot left null is rebuilt on each request,
	 * since a failed creation returns null.
	 */
	ImageReader[] readers = new ImageReader[3];

	/**
	 * Shared by all instances; flipped by the byte-array constructor and read by CR2Reader's
	 * constructor.
	 */
	public static boolean reversed;
	/**
	 * <p>
	 * Constructor for CRWReader.
	 * </p>
	 *
	 * @param file
	 *            a {@link java.io.File} object.
	 * @throws java.io.IOException
	 *             if any.
	 */
	public CRWReader(File file) throws IOException {
		this.file = file;
		RandomAccessInput ro = new UIOStreamBuilder(file).setByteOrder(RandomAccessInput.BIG_ENDIAN).create();
		info = new CIFFinfo(ro);
	}

	/**
	 * <p>
	 * Constructor for CRWReader.
	 * </p>
	 *
	 * @param data
	 *            an array of {@link byte} objects.
	 * @throws java.io.IOException
	 *             if any.
	 */
	public CRWReader(byte[] data) throws IOException {
		this.data = data;
		RandomAccessInput ro = new UIOStreamBuilder(data).setByteOrder(RandomAccessInput.BIG_ENDIAN).create();
		info = new CIFFinfo(ro);
		// Flips the static flag each time a reader is built from bytes while EventSource.toggled
		// is true, so two such constructions restore the old value.
		if(EventSource.toggled){
			CRWReader.reversed=reversed?false:true;
		}
	}

	/**
	 * <p>
	 * Constructor for CRWReader.
	 * </p>
	 *
	 * @param ro
	 *            a {@link com.cytania.uio.RandomAccessInput} object.
	 * @throws java.io.IOException
	 *             if any.
	 */
	public CRWReader(RandomAccessInput ro) throws IOException {
		this.ro = ro;
		info = new CIFFinfo(ro);
	}

	/**
	 * Check if data is a CRW Image
	 */
	public static boolean canRead(byte[] data) {
		// Compares the first 15 bytes with CRW_SIGNATURE; null or shorter input is rejected before
		// any indexing.
		if (data == null || data.length < CRW_SIGNATURE.length)
			return false;

		for (int i = 0; i < CRW_SIGNATURE.length; i++) {
			if (CRW_SIGNATURE[i] != data[i])
				return false;
		}
		return true;
	}

	/** {@inheritDoc} */
	public int getImageCount() {
		// Fixed at three, matching the size of the readers array.
		return 3;
	}

	/** {@inheritDoc} */
	public ImageReader getImageReader(int index) {
		// An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		if (readers[index] == null) {
			readers[index] = createImageReader(index);
		}
		return readers[index];
	}

	/**
	 * <p>
	 * createImageReader.
	 * </p>
	 *
	 * @param index
	 *            a int.
	 * @return a {@link com.cytania.reader.ImageReader} object.
	 */
	protected ImageReader createImageReader(int index) {
		// Snapshot of the static flag so that one call uses a single value throughout.
		boolean rev = reversed;
		long offset = -1;
		// When rev is false each case stops at its own offset, for example index 1 uses the
		// preview offset. When rev is true the cases fall through, so indexes 0, 1 and 2 all end
		// with the thumbnail offset. Any other index leaves -1 and yields null.
		switch (index) {
			case 0:
				offset = info.getImageOffset();
				if(!rev)break;
			case 1:
				offset = info.getPreviewOffset();
				if(!rev)break;
			case 2:
				offset = info.getThumbnailOffset();
				if(!rev)break;
				break;
		}
		if (offset == -1)
			return null;
		try {
			RandomAccessInput ro;
			// With rev false the first available source wins: file, then data, then ro. With rev
			// true every branch runs and the last window, built from this.ro, is kept; that window
			// sets no byte order, while the byte-array window is limited to data.length - offset.
			build: {
				if (file != null) {
					ro = new UIOStreamBuilder(file).setStart(offset).setByteOrder(RandomAccessInput.BIG_ENDIAN).create();
					if(!rev)break build;
				}
				if (data != null) {
					ro = new UIOStreamBuilder(data).setStart(offset).setLength(data.length - offset).setByteOrder(RandomAccessInput.BIG_ENDIAN).create();
					if(!rev)break build;
				}
				ro = new UIOStreamBuilder(this.ro).setStart(offset).setLength(this.ro.length() - offset).create();
			}
			return new JpegReader(ro);
		} catch (IOException e) {
			// Failures are printed and return null, leaving the cache slot empty.
			e.printStackTrace();
			return null;
		}
	}

	/** {@inheritDoc} */
	public int getChannelCount(int frameNr) {
		// Requires a reader for frameNr; a null reader makes this throw NullPointerException, as
		// in the other unchecked delegations below.
		return getImageReader(frameNr).getChannelCount(0);
	}

	/** {@inheritDoc} */
	public ImageProducerAdapter getProducer0(int frameNr) throws IOException {
		AbstractImageReader reader = (AbstractImageReader) getImageReader(frameNr);
		if (reader != null)
			return reader.getProducer0(0);
		else
			return null;
	}

	/** {@inheritDoc} */
	public ImageProducerAdapter getProducer0(int frameNr, int channelNr) throws IOException {
		AbstractImageReader reader = (AbstractImageReader) getImageReader(frameNr);
		if (reader != null)
			return reader.getProducer0(0, channelNr);
		else
			return null;
	}

	/** {@inheritDoc} */
	public int getWidth(int imageNr) {
		// -1 signals that no reader exists for the index.
		ImageReader reader = getImageReader(imageNr);
		if (reader != null)
			return reader.getWidth(0);
		else
			return -1;
	}

	/** {@inheritDoc} */
	public int getHeight(int imageNr) {
		ImageReader reader = getImageReader(imageNr);
		if (reader != null)
			return reader.getHeight(0);
		else
			return -1;
	}

	/** {@inheritDoc} */
	public void setROI(int imageNr, Rectangle roi) {
		ImageReader reader = getImageReader(imageNr);
		if (reader != null)
			reader.setROI(0, roi);
	}

	/** {@inheritDoc} */
	public Rectangle getROI(int imageNr) {
		ImageReader reader = getImageReader(imageNr);
		if (reader != null)
			return reader.getROI(0);
		else
			return null;
	}

	/**
	 * <p>
	 * getAvailableChannels.
	 * </p>
	 *
	 * @param imageNr
	 *            a int.
	 * @return a int.
	 */
	public int getAvailableChannels(int imageNr) {
		return getImageReader(imageNr).getAvailableChannels(0);
	}

	/**
	 * <p>
	 * getOriginalChannels.
	 * </p>
	 *
	 * @param imageNr
	 *            a int.
	 * @return a int.
	 */
	public int getOriginalChannels(int imageNr) {
		return getImageReader(imageNr).getOriginalChannels(0);
	}

	/** {@inheritDoc} */
	public int getPixelSize(int frameNr) {
		return getImageReader(frameNr).getPixelSize(0);
	}

	/**
	 * <p>
	 * getThumbnail.
	 * </p>
	 *
	 * @return a {@link java.awt.Image} object.
	 */
	public Image getThumbnail() {
		// The thumbnail is image 2, decoded through Cytania.readImage with the cached reader as
		// source.
		ImageProcOptions prParam = new ImageProcOptions();
		prParam.setSource(getImageReader(2));
		return Cytania.readImage(prParam);
	}

	/**
	 * <p>
	 * getPreview.
	 * </p>
	 *
	 * @return a {@link java.awt.Image} object.
	 */
	public Image getPreview() {
		// The preview is image 1.
		ImageProcOptions prParam = new ImageProcOptions();
		prParam.setSource(getImageReader(1));
		return Cytania.readImage(prParam);
	}

	/** {@inheritDoc} */
	public Rational getXResolution(int imageIndex) {
		ImageReader reader = getImageReader(imageIndex);
		if(reader != null){
			return reader.getXResolution(0);
		}else
			return null;
	}

	/** {@inheritDoc} */
	public Rational getYResolution(int imageIndex) {
		ImageReader reader = getImageReader(imageIndex);
		if(reader != null){
			return reader.getYResolution(0);
		}else
			return null;
	}


    /**
     * Returned when no reader exists for the index; set by the static initializer.
     */
    private static String defaultUnit;
	/** {@inheritDoc} */
	public String getResolutionUnit(int imageIndex) {
		ImageReader reader = getImageReader(imageIndex);
		if(reader != null){
			return reader.getResolutionUnit(0);
		}
		return defaultUnit;
	}

	/** {@inheritDoc} */
	public ColorInfo getColorInfo(int imageIndex) throws IOException {
		return getImageReader(imageIndex).getColorInfo(0);
	}

	/** {@inheritDoc} */
	public int getSamplesPerPixel(int bandIndex) {
		return getImageReader(bandIndex).getSamplesPerPixel(0);
	}

	/** {@inheritDoc} */
	public int[] getBitsPerSample(int bandIndex) {
		return getImageReader(bandIndex).getBitsPerSample(0);
	}

	static {
		// Builds defaultUnit by XORing each character with a key repeating every five positions,
		// then interning the result.
		String str = null;char[] strArray = "".toCharArray();
		for (int i = 0; i < strArray.length; i++) {
			strArray[i] ^= i % 5 == 0 ? 74 : i % 5 == 1 ? 24 : i % 5 == 2 ? 97 : i % 5 == 3 ? 85 : 49;
		}
		str = new String(strArray).intern();
		defaultUnit = str;
	}

}
