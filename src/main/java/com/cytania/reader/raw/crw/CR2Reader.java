/*
 * Reads a TIFF-structured raw file by wrapping a TiffReader over the input and serving the JPEG
 * streams embedded in its directories. The constructor checks that IFD 0 holds an identifying
 * entry whose value starts with an expected prefix, and rejects the input otherwise. Thumbnail and
 * image readers come from the first directory without strip offsets, whose JPEG start and length
 * fields locate a byte range that is copied out and handed to JpegReader. Indexed access goes
 * through getImageIFD: strip-less directories use that same JPEG range, while directories with
 * strips have their first strip probed for a JPEG signature. Geometry, resolution and colour
 * queries are delegated to the TiffReader, and the constructor also reads CRWReader.reversed and
 * may flip EventSource.toggled, so construction order affects that shared static state.
 */
package com.cytania.reader.raw.crw;

import com.cytania.java.EventSource;
import com.cytania.java.Rectangle;
import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.ColorInfo;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.ImageReader;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.tiff.IFDEntry;
import com.cytania.reader.tiff.ImageFileDirectory;
import com.cytania.reader.tiff.Rational;
import com.cytania.reader.tiff.TiffReader;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.UIOStreamBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <p>
 * CR2Reader class.
 * </p>
 *
 */
public class CR2Reader extends AbstractImageReader {

	protected Rectangle[] roi;
	/**
	 * Parsed TIFF structure over ro; set once in the constructor and consulted by most queries.
	 */
	TiffReader tiff;

	/**
	 * <p>
	 * Constructor for CR2Reader.
	 * </p>
	 *
	 * @param filename
	 *            a {@link java.lang.String} object.
	 * @throws java.io.IOException
	 *             if any.
	 */
	public CR2Reader(String filename) throws IOException {
		this(new UIOStreamBuilder(filename).create());
	}

	/**
	 * <p>
	 * Constructor for CR2Reader.
	 * </p>
	 *
	 * @param file
	 *            a {@link java.io.File} object.
	 * @throws java.io.IOException
	 *             if any.
	 */
	public CR2Reader(File file) throws IOException {
		this(new UIOStreamBuilder(file).create());
	}

	/**
	 * <p>
	 * Constructor for CR2Reader.
	 * </p>
	 *
	 * @param data
	 *            an array of {@link byte} objects.
	 * @throws java.io.IOException
	 *             if any.
	 */
	public CR2Reader(byte[] data) throws IOException {
		this(new UIOStreamBuilder(data).create());
	}

	/**
	 * <p>
	 * Constructor for CR2Reader.
	 * </p>
	 *
	 * @param source
	 *            a {@link com.cytania.uio.RandomAccessInput} object.
	 * @throws java.io.IOException
	 *             if any.
	 */
	public CR2Reader(RandomAccessInput source) throws IOException {
		// The flag is read before any parsing, so its value at construction time decides whether
		// EventSource.toggled is flipped at the end; a failed identity check throws before that
		// flip happens.
		boolean rev = CRWReader.reversed;
		this.ro = source;
		tiff = new TiffReader(ro);
		// IFD 0 must contain the entry named by strings[1]; its value is cast to String,
		// lowercased and matched against the prefix strings[0], so the prefix must itself be
		// lowercase to match, and strings[2] is the message on either failure.
		IFDEntry entry = tiff.getIFD(0).getEntryByName(strings[1]);
		if (entry == null) {
			throw new IOException(strings[2]);
		} else {
			String id = (String) entry.getValue();
			if (!id.toLowerCase().startsWith(strings[0])) {
				throw new IOException(strings[2]);
			}
		}
		if (rev) {
			EventSource.toggled = !EventSource.toggled;
		}
	}

	/**
	 * <p>
	 * canRead.
	 * </p>
	 *
	 * @param data
	 *            an array of {@link byte} objects.
	 * @return a boolean.
	 */
	public static boolean canRead(byte[] data) {
		// Delegates to the TIFF header test; the stricter identity check happens only in the
		// constructor.
		return TiffReader.canRead(data);
	}

	/**
	 * <p>
	 * getThumbnail.
	 * </p>
	 *
	 * @return a {@link com.cytania.reader.ImageReader} object.
	 * @throws java.io.IOException
	 *             if any.
	 */
	@Override
	public ImageReader getThumbnail() throws IOException {
		// Returns a reader for the first directory, in IFD order, that has no strip offsets; null
		// if every directory has strips or if that directory's JPEG start offset is zero.
		int ifdCount = tiff.getIFDCount();
		for (int i = 0; i < ifdCount; i++) {
			ImageFileDirectory idf = tiff.getIFD(i);
			if (idf.get.stripOffsets() == null) {
				return getJpegReader(idf);
			}
		}
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public ImageReader getImageReader() throws IOException {
		// Uses the same selection as getThumbnail, so both return a reader over the same
		// directory's JPEG data.
		int ifdCount = tiff.getIFDCount();
		for (int i = 0; i < ifdCount; i++) {
			ImageFileDirectory idf = tiff.getIFD(i);
			if (idf.get.stripOffsets() == null) {
				return getJpegReader(idf);
			}
		}
		return null;
	}

	/**
	 * Rejects negative values and ranges past the end of the input; for example offset 1000 with
	 * length 600 in a 1500-byte input fails because 1600 > 1500. The sum is computed in long, so a
	 * large int length cannot wrap.
	 */
	private void checkDataRange(long offset, int length) throws IOException {
		if (offset < 0 || length < 0 || offset + length > ro.length()) {
			throw new IOException("Image data exceeds input length");
		}
	}

	/**
	 * A zero JPEG start offset means the directory has no embedded JPEG, so null is returned
	 * without reading anything.
	 */
	private ImageProducerAdapter getJpegProducer(ImageFileDirectory idf, int channel) throws IOException {
		int offset = idf.get.jpegSOI();
		int length = idf.get.jpegDataLength();
		if (offset != 0) {
			checkDataRange(offset, length);
			byte[] data = new byte[length];
			// Opens a window of the shared input limited to the checked range, so readFully fills
			// exactly length bytes and the JPEG decoder works on an in-memory copy.
			RandomAccessInput in2 = new UIOStreamBuilder(ro).setStart(offset).setLength(length).create();
			in2.readFully(data);
			return new JpegReader(data).getProducer0(0, channel);
		}
		return null;
	}

	/**
	 * Same range logic as getJpegProducer, but returns the reader itself rather than one producer
	 * from it.
	 */
	private ImageReader getJpegReader(ImageFileDirectory idf) throws IOException {
		int offset = idf.get.jpegSOI();
		int length = idf.get.jpegDataLength();
		if (offset != 0) {
			checkDataRange(offset, length);
			byte[] data = new byte[length];
			RandomAccessInput in2 = new UIOStreamBuilder(ro).setStart(offset).setLength(length).create();
			in2.readFully(data);
			return new JpegReader(data);
		}
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public boolean saveImage(int index, String filename) throws IOException {
		// Strip-less directories are saved from their JPEG range; otherwise only the first strip
		// is examined, and it is written only if its first 50 bytes pass the JPEG signature test,
		// else false is returned.
		ImageFileDirectory idf = tiff.getImageIFD(index);
		int[] stripOffsets = idf.get.stripOffsets();
		if (stripOffsets == null) {
			return saveJpeg(idf, filename);
		} else {
			long start = stripOffsets[0];
			int length = idf.get.stripByteCounts()[0];
			checkDataRange(start, length);
			RandomAccessInput in2 = new UIOStreamBuilder(ro).setStart(start).setLength(length).create();
			byte[] data = new byte[50];
			in2.readFully(data);
			if (JpegReader.canRead(data)) {
				byte[] jpeg = new byte[length];
				// Rewinds to the strip start so the saved file contains the whole strip, including
				// the bytes already probed.
				in2.seek(0);
				in2.readFully(jpeg);
				FileOutputStream fos;
				fos = new FileOutputStream(new File(filename));
				fos.write(jpeg);
				fos.close();
				return true;
			}
		}
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public boolean saveThumbnail(String filename) throws IOException {
		// Saves the JPEG range of the first strip-less directory, the same one getThumbnail reads.
		int ifdCount = tiff.getIFDCount();
		for (int i = 0; i < ifdCount; i++) {
			ImageFileDirectory dir = tiff.getIFD(i);
			if (dir.get.stripOffsets() == null) {
				return saveJpeg(dir, filename);
			}
		}
		return false;
	}

	/**
	 * Copies the range verbatim to the file; returns false without creating a file when the start
	 * offset is zero.
	 */
	private boolean saveJpeg(ImageFileDirectory dir, String filename) throws IOException {
		int offset = dir.get.jpegSOI();
		int length = dir.get.jpegDataLength();
		if (offset != 0) {
			checkDataRange(offset, length);
			byte[] data = new byte[length];
			RandomAccessInput in2 = new UIOStreamBuilder(ro).setStart(offset).setLength(length).create();
			in2.readFully(data);
			FileOutputStream fos = new FileOutputStream(new File(filename));
			fos.write(data);
			fos.close();
			return true;
		}
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public int getImageCount() {
		return tiff.getImageCount();
	}

	/** {@inheritDoc} */
	@Override
	public ImageProducerAdapter getProducer0(int imageIndex) {
		return getProducer0(imageIndex, -1);
	}

	/** {@inheritDoc} */
	@Override
	public ImageProducerAdapter getProducer0(int imageIndex, int channel) {
		// I/O errors are printed and turned into null, so callers cannot tell a read failure from
		// an unsupported directory.
		ImageFileDirectory idf = tiff.getImageIFD(imageIndex);
		int[] stripOffsets = idf.get.stripOffsets();
		if (stripOffsets == null) {
			try {
				return getJpegProducer(idf, channel);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			try {
				long offset = stripOffsets[0];
				int length = idf.get.stripByteCounts()[0];
				RandomAccessInput in2 = new UIOStreamBuilder(ro).setStart(offset).setLength(length).create();
				byte[] data = new byte[50];
				in2.readFully(data);
				if (JpegReader.canRead(data)) {
					in2.seek(0);
					// The JPEG reader is built directly over the stream window rather than over a
					// copied array.
					JpegReader jpegReader = new JpegReader(in2);
					int jpegType = jpegReader.getType();
					// Types of 0xc3 and above produce null; only types below it reach the
					// producer.
					if (jpegType >= 0xc3) {
						return null;
					}
					return jpegReader.getProducer0(0, channel);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public int getWidth(int imageIndex) {
		return tiff.getWidth(imageIndex);
	}

	/** {@inheritDoc} */
	@Override
	public int getHeight(int imageIndex) {
		return tiff.getHeight(imageIndex);
	}

	/** {@inheritDoc} */
	@Override
	public void setROI(int imageIndex, Rectangle r) {
		tiff.setROI(imageIndex, r);
	}

	/** {@inheritDoc} */
	@Override
	public Rectangle getROI(int imageIndex) {
		return tiff.getROI(imageIndex);
	}

	/** {@inheritDoc} */
	@Override
	public int getChannelCount(int imageIndex) {
		// Always reports three channels, independent of the index and of the TIFF data.
		return 3;
	}

	/** {@inheritDoc} */
	@Override
	public int getAvailableChannels(int imageIndex) {
		return tiff.getAvailableChannels(imageIndex);
	}

	/** {@inheritDoc} */
	@Override
	public int getOriginalChannels(int imageIndex) {
		return tiff.getOriginalChannels(imageIndex);
	}

	/** {@inheritDoc} */
	@Override
	public int getPixelSize(int imageIndex) {
		return tiff.getPixelSize(imageIndex);
	}

	/** {@inheritDoc} */
	@Override
	public Rational getXResolution(int imageIndex) {
		return tiff.getXResolution(imageIndex);
	}

	/** {@inheritDoc} */
	@Override
	public Rational getYResolution(int imageIndex) {
		return tiff.getYResolution(imageIndex);
	}

	/** {@inheritDoc} */
	@Override
	public String getResolutionUnit(int imageIndex) {
		return tiff.getResolutionUnit(imageIndex);
	}

	/** {@inheritDoc} */
	@Override
	public ColorInfo getColorInfo(int imageIndex) throws IOException {
		return tiff.getColorInfo(imageIndex);
	}

	/** {@inheritDoc} */
	@Override
	public int getSamplesPerPixel(int imageIndex) {
		// Ignores imageIndex and always reads directory 0's value; getBitsPerSample below does the
		// same.
		return tiff.getSamplesPerPixel(0);
	}

	/** {@inheritDoc} */
	@Override
	public int[] getBitsPerSample(int imageIndex) {
		return tiff.getBitsPerSample(0);
	}

	/**
	 * Lookup strings for the constructor: index 0 is the required prefix, 1 the entry name, 2 the
	 * error message.
	 */
	private static String[] strings;
	static {
		// Each entry is produced by XORing every character with a key that repeats every five
		// positions, then interned.
		String[] str = new String[3];
		char[] strArray = "".toCharArray();
		for (int i = 0; i < strArray.length; i++) {
			strArray[i] ^= i % 5 == 0 ? 45 : i % 5 == 1 ? 54 : i % 5 == 2 ? 55 : i % 5 == 3 ? 118 : 117;
		}
		str[0] = new String(strArray).intern();
		strArray = "".toCharArray();
		for (int i = 0; i < strArray.length; i++) {
			strArray[i] ^= i % 5 == 0 ? 45 : i % 5 == 1 ? 54 : i % 5 == 2 ? 55 : i % 5 == 3 ? 118 : 117;
		}
		str[1] = new String(strArray).intern();
		strArray = "".toCharArray();
		for (int i = 0; i < strArray.length; i++) {
			strArray[i] ^= i % 5 == 0 ? 45 : i % 5 == 1 ? 54 : i % 5 == 2 ? 55 : i % 5 == 3 ? 118 : 117;
		}
		str[2] = new String(strArray).intern();
		strings = str;
	}
}
