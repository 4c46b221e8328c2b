/*
 * Reads a TIFF stream: the header gives the byte order and the offset of the first IFD, and the
 * chain of top-level IFDs is followed from there. init then flattens every sub-IFD into flatIfds
 * and sorts image or page IFDs and thumbnail IFDs into their own lists. Image numbers passed to
 * the public getters index the images list, while getIFD indexes the flat list. createProducer
 * picks a decoder from the IFD's compression and photometric tags, applies the per-image ROI and
 * channel, and returns null for cases it does not decode. The JPEG helpers number only the flat
 * IFDs that hold JPEG data.
 */
package com.cytania.reader.tiff;

import com.cytania.java.Rectangle;
import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.ColorInfo;
import com.cytania.reader.ColorInfoBuilder;
import com.cytania.reader.FilteredImageProducerAdapter;
import com.cytania.reader.ImageInfo;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.ImageReader;
import com.cytania.reader.MetadataUtils;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.pro.ColorTable;
import com.cytania.reader.raw.bayer.BilinearBayerFilter;
import com.cytania.reader.tiff.type.PhotometricInterpretation;
import com.cytania.uio.RandomAccessIO;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.UIOStreamBuilder;
import com.cytania.uio.io.IOutils;
import com.cytania.util.Pub;
import com.cytania.util.Vector;

import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

public class TiffReader extends AbstractImageReader {

	TiffImageFileHeader header;
	/**
	 * Image File Directories on top level - i.e. if there are
	 * SUBFILETYPE_REDUCEDRESOLUTION or SUBFILETYPE_SINGLE_PAGE subdirectories
	 * they stay in their IFDs
	 */
	protected Vector ifds = new Vector();
	/**
	 * flattened ifds - all sub-IFDs are stored separately
	 */
	Vector flatIfds = new Vector();
	/**
	 * Image and page IFDs in discovery order, top-level ones first and then descendants;
	 * countImages fills it, and its index is the image number the getters take.
	 */
	protected Vector images = new Vector();
	/**
	 * Thumbnail IFDs, filled by countThumbnails in the same order as images.
	 */
	protected Vector thumbnails = new Vector();

	/**
	 * Set by init from countImages, which adds one entry to images per counted IFD, so it equals
	 * images.size() once init has run.
	 */
	int imageCount;
	int thumbnailCount;
	/**
	 * One slot per image plus thumbnail, all null until setROI is called; producers read only the
	 * slots at image numbers, and thumbnails are always decoded without an ROI.
	 */
	Rectangle[] rois;

	/**
	 * Byte order from the header, handed to every IFD and adapter; the constructor taking a header
	 * and an IFD array leaves it at 0.
	 */
	int byteOrder;

	/**
	 * True when the first top-level IFD's make tag, after upper-casing, contains a fixed marker
	 * string; uncompressed data is then routed to MakeSpecificAdapter.
	 */
	boolean hasSpecialMake;
	/**
	 * Built on the first getExifEditor call and reused after that.
	 */
	protected IFDEditor exifEditor;

	/**
	 * Offset registry
	 */

	Hashtable offsetRegistry = new Hashtable();

	/**
	 * Wraps structures that were already parsed; this constructor sets no input stream, and init
	 * still runs so that the lists and the ROI slots exist.
	 */
	public TiffReader(TiffImageFileHeader header, ImageFileDirectory[] ifds) {
		this.header = header;
		for (int i = 0; i < ifds.length; i++) {
			this.ifds.add(ifds[i]);
		}
		init();
	}

	public TiffReader(File file) throws IOException {
		// The stream starts out big-endian only so that the header can be read; the stream
		// constructor then takes the real order from the header.
		this(new UIOStreamBuilder(file).setByteOrder(RandomAccessInput.BIG_ENDIAN).create());
	}

	public TiffReader(File file, boolean write) throws IOException {
		this(new UIOStreamBuilder(file).setMode(write ? encodedStrings[0] : "").setByteOrder(RandomAccessInput.BIG_ENDIAN).create());
	}

	public TiffReader(byte[] data) throws IOException {
		this(new UIOStreamBuilder(data).setMode(encodedStrings[0]).setByteOrder(getByteOrder(data)).create());
	}

	public TiffReader(byte[] data, int offset) throws IOException {
		// The stream begins at offset, so offsets in the header are relative to the TIFF start
		// inside data rather than to data[0].
		this(new UIOStreamBuilder(data).setMode(encodedStrings[0]).setStart(offset).setLength(data.length - offset).setByteOrder(getByteOrder(data, offset)).create());
	}

	public TiffReader(RandomAccessInput ro) throws IOException {
		this.ro = ro;
		// The header is always read from position 0 of the stream.
		ro.seek(0);
		header = new TiffImageFileHeader(this.ro);
		long offset = header.getOffset();
		byteOrder = header.getByteOrder();
		readIfdChain(offset, ro);
		// Must run after the chain has been read, because it walks ifds to build the flat and
		// per-kind lists.
		init();
	}

	private void init() {
		createFlatStruct();
		imageCount = countImages();
		thumbnailCount = countThumbnails();
		// Sized only after both counting passes have filled images and thumbnails.
		rois = new Rectangle[getImageCount() + getThumbnailCount()];
		if (ifds.size() > 0) {
			String make = ((ImageFileDirectory)ifds.elementAt(0)).get.make();
			if (make != null) {
				if (make.toUpperCase().indexOf(encodedStrings[12]) >= 0) {
					hasSpecialMake = true;
				}
			}
		}
	}

	public int length() {
		// 8 bytes for the TIFF header, plus the length of each flattened IFD, sub-IFDs included.
		int s = 8;
		for (int i = 0, size = flatIfds.size(); i < size; i++) {
			s += getIFD(i).length();
		}
		return s;
	}

	public ImageFileDirectory getImageIFD(int number) {
		return (ImageFileDirectory)images.elementAt(number);
	}

	public ImageFileDirectory getThumbnailIFD(int number) {
		return (ImageFileDirectory)thumbnails.elementAt(number);
	}

	/**
	 * Get thumbnail image
	 *
	 * @param number thumbnail number
	 * @return ImageProducer
	 * @throws IOException
	 */
	public ImageProducer getThumbnail(int number) throws IOException {
		return getThumbnailProducer(number, -1);
	}

	public int getThumbnailCount() {
		return thumbnails.size();
	}

	/**
	 * Get thumbnail for sub-image
	 *
	 * @param number sub-image number
	 * @return ImageReader
	 */
	public ImageReader getThumbnailForImage(int number) throws IOException {
		// First thumbnail attached to that image IFD; number indexes images, not thumbnails.
		return getImageIFD(number).getThumbnail(0);
	}

	private void readIfdChain(long offset, RandomAccessInput ro) {
		try {
			long size = ro.length();
			// Stops at offset 0, which ends the chain, or at any offset at or past the end of the
			// input; an IOException ends the walk and keeps the IFDs read so far.
			for (; offset > 0 && offset < size;) {
				ro.seek(offset);
				ImageFileDirectory ifd = createIFD(ro);
				ifds.add(ifd);
				offset = ifd.getNextIFDoffset();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Subclasses can override this to build their own IFD type; the stream is already positioned
	 * at the IFD when it is called.
	 */
	protected ImageFileDirectory createIFD(RandomAccessInput ro) throws IOException {
		return new ImageFileDirectory(ro, this, byteOrder);
	}

	public static boolean canRead(byte[] input) {
		if (input != null && input.length >= 4) {
			// Accepts "II" followed by 42 little-endian, or "MM" followed by 42 big-endian, as in
			// the TIFF header; null or fewer than 4 bytes gives false.
			if ((input[0] == 0x49) && (input[1] == 0x49)) {
				if ((input[2] == 0x2a) && (input[3] == 0x00)) {
					return true;
				}
			} else {
				if ((input[0] == 0x4d) && (input[1] == 0x4d)) {
					if ((input[2] == 0x00) && (input[3] == 0x2a)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static int getByteOrder(byte[] data) {
		// Bytes are sign-extended, but the markers 0x49 and 0x4D are positive, so "II" gives
		// 0x4949 and "MM" gives 0x4D4D.
		return data[0] << 8 | data[1];
	}

	public static int getByteOrder(byte[] data, int offset) {
		return data[offset] << 8 | data[offset + 1];
	}

	public void debug() {
		header.debug();
		for (int i = 0, n = ifds.size(); i < n; i++) {
			ImageFileDirectory ifd = (ImageFileDirectory)ifds.elementAt(i);
			// Each top-level IFD is labelled with its index and with its own and next offsets in
			// hex.
			String debugStr = new StringBuffer(encodedStrings[8]).append(i).append(encodedStrings[10]).append(Long.toHexString(ifd.offset)).append(encodedStrings[9]).append(Long.toHexString(ifd.nextOffset)).toString();
			ifd.debug(debugStr);
		}
	}

	/**
	 * counts the number of images in the image
	 *
	 * @return the number of images
	 */
	protected int countImages() {
		int count = 0;
		// Top-level images come first, so they receive the lowest image numbers.
		for (int i = 0, size = ifds.size(); i < size; i++) {
			ImageFileDirectory ifd = (ImageFileDirectory)ifds.elementAt(i);
			if (ifd.isImage() || ifd.isPage()) {
				images.add(ifd);
				count++;
			}
		}
		// Descendants follow, top by top: tops A and B, where A has children a1 and a2 and a1 has
		// child x, give A, B, a1, a2, x, and then B's descendants, when all of them are images.
		for (int i = 0, size = ifds.size(); i < size; i++) {
			count += countChildrenWithImage((ImageFileDirectory)ifds.elementAt(i));
		}
		return count;
	}

	/**
	 * counts the number of thumbnails contained in the image (also finds
	 * all sub-sub-IFDs containing thumbnail)
	 *
	 * @return the number of thumbnails
	 */

	protected int countThumbnails() {
		int count = 0;
		// Same two-pass order as countImages, applied to thumbnail IFDs.
		for (int i = 0, size = ifds.size(); i < size; i++) {
			ImageFileDirectory ifd = (ImageFileDirectory)ifds.elementAt(i);
			if (ifd.isThumbnail()) {
				thumbnails.add(ifd);
				count++;
			}
		}

		for (int i = 0, size = ifds.size(); i < size; i++) {
			count += countChildrenWithThumbnail((ImageFileDirectory)ifds.elementAt(i));
		}
		return count;
	}

	public boolean containsEmptyIFDs() {
		// Compares all flattened IFDs with the image count, so thumbnail and other non-image IFDs
		// count as empty; 3 IFDs holding 2 images gives true.
		return flatIfds.size() > imageCount;
	}

	/**
	 * Adds all sub-subdirectories to the flat ifd list
	 */
	protected void createFlatStruct() {
		for (int i = 0, size = ifds.size(); i < size; i++) {
			ImageFileDirectory ifd = (ImageFileDirectory)ifds.elementAt(i);
			// Pre-order, so each IFD comes before its sub-IFDs and flat index 0 is the first
			// top-level IFD.
			addChildren(flatIfds, ifd);
		}
	}

	protected static void addChildren(Vector ifds, ImageFileDirectory ifd) {
		int number = ifd.getIFDCount();
		ifds.add(ifd);
		for (int i = 0; i < number; i++) {
			addChildren(ifds, ifd.getIFDAt(i));
		}
	}

	protected int countChildrenWithImage(ImageFileDirectory ifd) {
		int count = 0;
		int number = ifd.getIFDCount();

		// Direct children at this level are numbered before any grandchild.
		for (int i = 0; i < number; i++) {
			ImageFileDirectory child = ifd.getIFDAt(i);
			if (child.isImage() || child.isPage()) {
				images.add(child);
				count++;
			}
		}

		for (int i = 0; i < number; i++) {
			count += countChildrenWithImage(ifd.getIFDAt(i));
		}
		return count;
	}

	protected int countChildrenWithThumbnail(ImageFileDirectory ifd) {
		int count = 0;
		int number = ifd.getIFDCount();
		for (int i = 0; i < number; i++) {
			ImageFileDirectory child = ifd.getIFDAt(i);
			if (child.isThumbnail()) {
				thumbnails.add(child);
				count++;
			}
		}
		for (int i = 0; i < number; i++) {
			count += countChildrenWithThumbnail(ifd.getIFDAt(i));
		}
		return count;
	}

	/**
	 * Get number of contained images
	 *
	 * @return number of images
	 */
	public int getImageCount() {
		return images.size();
	}

	public int getIFDCount() {
		return flatIfds.size();
	}

	public int getTopIFDCount() {
		return ifds.size();
	}

	public int getHeight(int number) {
		return getImageIFD(number).get.imageHeight();
	}

	public ImageProducerAdapter getProducer0(int number) throws IOException {
		return getImageProducer(number);
	}

	public ImageProducerAdapter getProducer0(int number, int channel) throws IOException {
		return getImageProducerForChannel(number, channel);
	}

	public int getWidth(int number) {
		return getImageIFD(number).get.imageWidth();
	}

	public void setROI(int number, Rectangle newROI) {
		rois[number] = newROI;
	}

	public Rectangle getROI(int number) {
		return rois[number];
	}

	public int getChannelCount(int number) {
		return getImageIFD(number).get.samplesPerPixel();
	}

	public ImageFileDirectory getIFD(int index) {
		return (ImageFileDirectory)flatIfds.elementAt(index);
	}

	public ImageFileDirectory getTopLevelIFD(int index) {
		return (ImageFileDirectory)ifds.elementAt(index);
	}

	public ImageFileDirectory[] getTopLevelIFDs() {
		ImageFileDirectory[] topLevelIFDs = new ImageFileDirectory[ifds.size()];
		ifds.toArray(topLevelIFDs);
		return topLevelIFDs;
	}

	ImageProducerAdapter getImageProducer(int number) throws IOException {
		// Channel -1 means all channels, and createProducer then leaves the channel unset.
		return getImageProducerForChannel(number, -1);
	}

	/**
	 * Collects every non-null thumbnail reader of every image IFD, ordered by image and then by
	 * thumbnail.
	 */
	public ImageReader[] getApp13Thumbnails() throws IOException {
		int n = getImageCount();
		Vector v = new Vector();
		for (int i = 0; i < n; i++) {
			ImageFileDirectory ifd = getImageIFD(i);
			for (int j = 0, c = ifd.getThumbnailCount(); j < c; j++) {
				ImageReader reader = ifd.getThumbnail(j);
				if (reader != null) {
					v.add(reader);
				}
			}
		}
		ImageReader[] thumbnails = new ImageReader[v.size()];
		v.toArray(thumbnails);
		return thumbnails;
	}

	public int getAvailableChannels(int number) {
		ImageFileDirectory ifd = getImageIFD(number);
		// Photometric codes follow TIFF: 0 and 1 are grayscale and depend on bit depth, 2 RGB, 3
		// palette, 4 mask, 5 separated, 6 YCbCr, 8 CIELab, 32803 CFA; any other code throws.
		int pi = ifd.get.photometricInterpretation().value;
		switch (pi) {
		case 0:
		case 1: {
			// Only the first sample's depth decides here; 1, 8 and 16 bits are accepted and any
			// other depth throws.
			int bps = ifd.get.bitsPerSample()[0];
			switch (bps) {
			case 1://Bitonal
				return 327680;
			case 8:
			case 16:
				return 262144;
			default:
				throw new IllegalArgumentException(new StringBuffer(encodedStrings[6]).append(bps).toString());
			}
		}
		case 2:
			return 7;
		case 3:
			return 131079;
		case 4:
			return 1048576;
		case 5:
			return 127;
		case 6:
			return 7175;
		case 8:
			return 903;
		case 32803:
			return 524295;
		default:
			throw new IllegalArgumentException(new StringBuffer(encodedStrings[5]).append(pi).toString());
		}
	}

	public int getOriginalChannels(int number) {
		ImageFileDirectory ifd = getImageIFD(number);
		// Same switch as getAvailableChannels; each result here is that method's value with its
		// extra bits cleared, e.g. 7168 against 7175 and 65536 against 327680.
		int pi = ifd.get.photometricInterpretation().value;
		switch (pi) {
		case 0:
		case 1:
			int bps = ifd.get.bitsPerSample()[0];
			switch (bps) {
			case 1://Bitonal
				return 65536;
			case 8:
			case 16:
				return 262144;
			default:
				throw new IllegalArgumentException(new StringBuffer(encodedStrings[6]).append(bps).toString());
			}
		case 2:
			return 7;
		case 3:
			return 131072;
		case 4:
			return 1048576;
		case 5:
			return 120;
		case 6:
			return 7168;
		case 8:
			return 896;
		case 32803:
			return 524288;
		default:
			throw new IllegalArgumentException(new StringBuffer(encodedStrings[5]).append(pi).toString());
		}
	}

	public int getPixelSize(int number) {
		ImageFileDirectory ifd = getImageIFD(number);
		int[] bps = ifd.get.bitsPerSample();
		int s = 0;
		// Sum over all samples, e.g. {8,8,8} gives 24.
		for (int j = 0; j < bps.length; j++) {
			s += bps[j];
		}
		return s;
	}

	public int[] getBitsPerSample(int number) {
		ImageFileDirectory ifd = getImageIFD(number);
		return ifd.get.bitsPerSample();
	}

	public int getSamplesPerPixel(int number) {
		ImageFileDirectory ifd = getImageIFD(number);
		return ifd.get.samplesPerPixel();
	}

	ImageProducerAdapter getImageProducerForChannel(int number, int channel) throws IOException {
		ImageFileDirectory ifd = getImageIFD(number);
		// Null unless setROI was called for this image.
		Rectangle roi = rois[number];
		return createProducer(getFileInfo().getImageInfo(number), ifd, roi, channel);
	}

	ImageProducer getThumbnailProducer(int number, int channel) throws IOException {
		ImageFileDirectory ifd = getThumbnailIFD(number);
		return createProducer(getFileInfo().getImageInfo(number), ifd, null, channel);
	}

	private final static void sleepLong() {
		try {
			Thread.sleep(1000L * 200);
		} catch (InterruptedException e) {
		}
	}
	
	/**
	 * Filled once at class load, before any constructor can pass entries on as stream modes,
	 * labels or the make marker.
	 */
	private static String[] encodedStrings;
	private final static String lookupKey = decodeString(toXorChars(""));
	static {
		encodedStrings = new String[] { decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
				decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
				decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
				decodeString(toXorChars("")), decodeString(toXorChars("")) };
	}
	
	boolean pubCheckFailed = false;
	private ImageProducerAdapter createProducer(ImageInfo info, ImageFileDirectory ifd, Rectangle roi, int channel) {
		boolean unsupported = false;
		int[] bps = ifd.get.bitsPerSample();
		// Mixed sample depths such as {8,8,16} are not decoded and yield null.
		if (bps.length > 1) {
			for (int i = 0; i < bps.length - 1; i++) {
				if (bps[i] != bps[i + 1]) {
					unsupported = true;
				}
			}
		}

		// resource check: when the key is missing, delay and produce nothing
		if (Pub.getInstance().res[18].indexOf(lookupKey) < 0) {
			sleepLong();
			unsupported = true;
			pubCheckFailed = true;
		}
		if (unsupported) {
			return null;
		}
		// Compression codes follow TIFF: 6 old-style JPEG, 7 JPEG, 1 none, 2 to 4 CCITT, 5 LZW;
		// every other value goes to StripAdapter.
		int comp = ifd.get.compression().value;
		if (comp == 6) {
			// With strips, JPEGLoader decodes them using tables from the JPEGTables tag or, when
			// that tag is absent, the jpegDataLength bytes at jpegSOI, read after a bounds check.
			if (ifd.get.stripOffsets() != null) {
				try {
					byte[] jpegTables = ifd.get.jpegTables();
					if (jpegTables == null) {
						int jpegOffset = ifd.get.jpegSOI();
						int jpegLength = ifd.get.jpegDataLength();
						if (!isWithinInput(jpegOffset, jpegLength)) {
							return null;
						}
						jpegTables = new byte[jpegLength];
						ro.seek(jpegOffset);
						ro.readFully(jpegTables);
					}
					return new JPEGLoader(info, ro, ifd, byteOrder, jpegTables);
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			} else {
				// Without strips, the whole embedded JPEG stream is read and handed to JpegReader;
				// a failed bounds check or a read error falls through to null.
				long offset = ifd.get.jpegSOI();
				int length = ifd.get.jpegDataLength();
				if (offset > 0 && length > 0 && isWithinInput(offset, length)) {
					byte[] buffer = new byte[length];
					try {
						ro.seek(offset);
						ro.readFully(buffer);
						JpegReader reader = new JpegReader(buffer);
						return reader.getProducer0(0);
					} catch (IOException e) {
					}

				}
			}
			return null;
		}

		ImageProducerAdapter producer;
		if (comp == 7) {
			try {
				byte[] jpegTables = ifd.get.jpegTables();
				producer = new JPEGLoader(info, ro, ifd, byteOrder, jpegTables);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		} else if (comp == 1) {
			// For the special make, uncompressed data skips the CFA check entirely.
			if (hasSpecialMake) {
				producer = new MakeSpecificAdapter(info, ro, ifd, byteOrder);
			} else if (ifd.get.photometricInterpretation() == PhotometricInterpretation.PI_CFA) {
				FilteredImageProducerAdapter filter = new FilteredImageProducerAdapter(info);
				// The Bayer producer gets the filter's ROI and the model tag of flat IFD 0, not of
				// this IFD.
				RawBayerProducer bp = new RawBayerProducer(ro, ifd, byteOrder, filter.getRoi(), getIFD(0).get.model());
				bp.setProcessType(rawProcessType);
				// Process type 0 keeps FilteredImageProducerAdapter as the wrapper; any other
				// value wraps the Bayer data in BilinearBayerFilter instead.
				if (rawProcessType == 0) {
					filter.setProducer(bp);
					producer = filter;
				} else {
					BilinearBayerFilter bayerFilter = new BilinearBayerFilter(info, 12);
					bayerFilter.setProducer(bp);
					producer = bayerFilter;
				}
			} else {
				producer = new UncompressedAdapter(info, ro, ifd, byteOrder);
			}
		} else if ((comp == 2) || (comp == 3) || (comp == 4)) {
			producer = new FaxAdapter(info, ro, ifd, byteOrder);
		} else if (comp == 5) {
			producer = new LzwAdapter(info, ro, ifd, byteOrder);
		} else {
			producer = new StripAdapter(info, ro, ifd, byteOrder);
		}

		// Reached for every producer built below the compression-6 branch, and a null ROI is
		// passed on as well.
		producer.setROI(roi);
		if (channel != -1) {
			producer.setChannelToRead(channel);
		}
		// The property records whether the photometric interpretation is white-is-zero.
		producer.putProperty(encodedStrings[7], asBooleanObject(ifd.get.photometricInterpretation() == PhotometricInterpretation.PI_WHITE_IS_ZERO));
		return producer;
	}

	public int getJpegCount() {
		int c = 0;
		// Counts JPEG-bearing IFDs across the flattened list, the same numbering that
		// getJpegReader and saveJPEG use.
		for (int i = 0, n = getIFDCount(); i < n; i++) {
			if (getIFD(i).hasJPEG()) {
				c++;
			}
		}
		return c;
	}

	public JpegReader getJpegReader(int num) {
		int x = 0;
		for (int i = 0, n = getIFDCount(); i < n; i++) {
			ImageFileDirectory ifd = getIFD(i);
			if (ifd.hasJPEG()) {
				// num is zero-based among the JPEG-bearing IFDs; any value past the last one gives
				// null.
				if (x++ == num) {
					return getJpegReader(ifd);
				}
			}
		}
		return null;
	}

	public boolean saveJPEG(int num, OutputStream out) {
		int x = 0;
		for (int i = 0, n = getIFDCount(); i < n; i++) {
			ImageFileDirectory ifd = getIFD(i);
			if (ifd.hasJPEG()) {
				if (x++ == num) {
					try {
						// Copies the stored JPEG bytes unchanged; false is returned on a read
						// error or when no IFD matches num.
						IOutils.copy(ifd.get.jpegSOI(), ifd.get.jpegDataLength(), ro, out);
						return true;
					} catch (IOException ioe) {
						ioe.printStackTrace();
						return false;
					}
				}
			}
		}
		return false;
	}

	public JpegReader getJpegReader(ImageFileDirectory ifd) {
		long jpegOffset = ifd.get.jpegSOI();
		int length = ifd.get.jpegDataLength();
		// A zero or negative offset, an empty length or data past the end of input gives null, and
		// so does a read error.
		if (jpegOffset > 0 && length > 0 && isWithinInput(jpegOffset, length)) {
			byte[] buffer = new byte[length];
			try {
				ro.seek(jpegOffset);
				ro.readFully(buffer);
				return new JpegReader(buffer);
			} catch (IOException e) {
			}
		}
		return null;
	}

	static Boolean asBooleanObject(boolean b) {
		return b ? Boolean.TRUE : Boolean.FALSE;
	}

	private boolean isWithinInput(long offset, int length) {
		try {
			// The subtraction keeps offset plus length from overflowing: with 1000 bytes of input,
			// offset 900 allows a length of up to 100.
			return offset >= 0 && length >= 0 && length <= ro.length() - offset;
		} catch (IOException e) {
			return false;
		}
	}

	int rawProcessType;

	public void setRawProcessType(int processType) {
		rawProcessType = processType;
	}

	public IFDEditor getExifEditor() throws IOException {
		// Only a stream that is a RandomAccessIO can back an editor; any other stream gets an
		// IOException.
		if (ro instanceof RandomAccessIO) {
			if (exifEditor == null) {
				exifEditor = new IFDEditor(MetadataUtils.getExif(this));
			}
			return exifEditor;
		}
		throw new IOException(encodedStrings[11]);
	}

	protected Hashtable getOffsetRegistry() {
		return offsetRegistry;
	}

	public Rational getXResolution(int imageNumber) {
		return getImageIFD(imageNumber).get.xResolution();
	}

	public Rational getYResolution(int imageNumber) {
		return getImageIFD(imageNumber).get.yResolution();
	}

	public String getResolutionUnit(int imageNumber) {
		// Units follow TIFF, with 1 none, 2 inch and 3 centimeter; any other value maps to a
		// fourth label.
		switch (getImageIFD(imageNumber).get.resolutionUnit().value) {
		case 1:
			return encodedStrings[2];
		case 2:
			return encodedStrings[3];
		case 3:
			return encodedStrings[4];
		default:
			return encodedStrings[1];
		}
	}

	public ColorInfo getColorInfo(int number) throws IOException {
		ImageFileDirectory ifd = getImageIFD(number);
		int colorSpace;
		int channels = getOriginalChannels(number);
		int[] bps = getBitsPerSample(number);
		// Each value that getOriginalChannels returns has a case here.
		switch (channels) {
		case 65536:
			colorSpace = 1;
			break;
		case 262144:
		case 524288:
		case 1048576:
			colorSpace = 12;
			break;
		case 896:
			colorSpace = 9;
			break;
		case 7168:
			colorSpace = 3;
			break;
		case 120:
			colorSpace = 6;
			break;
		case 7:
			colorSpace = 10;
			break;
		case 131072:
			// Palette images get a color table built from the colorMap tag at the summed pixel
			// size with 3 planes, in place of a color space.
			ColorTable.PlanarColorTableShort ct = new ColorTable.PlanarColorTableShort(getPixelSize(number), ifd.get.colorMap(), 3);
			return new ColorInfoBuilder().setColorTable(ct).setBitsPerSample(bps).create();
		default:
			throw new IllegalArgumentException();
		}
		return new ColorInfoBuilder().setColorSpace(colorSpace).setBitsPerSample(bps).create();
	}
	
	// first step of decoding an obfuscated string constant
	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		// Only a one-character input is changed, with its single char XORed with 0x33; empty and
		// longer inputs pass through unchanged.
		while (chars.length < 2 && chars.length != 0) {
			chars[0] ^= 0x33;
			break;
		}
		return chars;
	}

	// second step: XOR with a repeating five-value key
	private static String decodeString(char[] decodeChars) {
		// Each char is XORed with one of five values picked by its index mod 5, and the resulting
		// string is interned.
		for (int i = 0; i < decodeChars.length; i++) {
			decodeChars[i] = (char)(decodeChars[i] ^ (i % 5 == 0 ? 0x6c : (i % 5 == 1 ? 0x2e : (i % 5 == 2 ? 0x6e : (i % 5 == 3 ? 0x7a : 0x33)))));
		}
		return new String(decodeChars).intern();
	}
}
