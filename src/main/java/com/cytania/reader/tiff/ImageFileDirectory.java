package com.cytania.reader.tiff;

import com.cytania.reader.ImageReader;
import com.cytania.reader.ps6.ImageResourceBlock;
import com.cytania.reader.ps6.PSDutils;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.UIOStreamBuilder;
import com.cytania.uio.blob.Blob;
import com.cytania.util.Vector;

import java.io.IOException;
import java.util.Hashtable;

/**
 * A TIFF Image File Directory: its entries sorted by tag, the IFDs it points to and the offset of the next IFD.
 * The IFDs of the SubIFDs tag are its sub-IFDs (subIFDs, getIFDAt); the EXIF, GPS and interoperability
 * IFDs are reached through their pointer entries.
 */
public class ImageFileDirectory {
	public final IFDGetter get = new IFDGetter(this);

	long offset;
	long nextOffset;
	Vector subIFDs = new Vector();
	/** read by TiffUtils.split; never set here */
	boolean skippable;
	/** the IFD that points to this one, null for an IFD of the chain */
	Object parent;

	Vector entries = new Vector();
	int byteOrder = RandomAccessInput.BIG_ENDIAN;

	public ImageFileDirectory() {
	}

	/**
	 * Reads the IFD at the stream's position, with the IFDs it points to.
	 */
	public ImageFileDirectory(RandomAccessInput ro, TiffReader reader, int order) throws IOException {
		this(ro, order, reader.getOffsetRegistry(), null);
	}

	public ImageFileDirectory(RandomAccessInput ro, int order) throws IOException {
		this(ro, order, new Hashtable(), null);
	}

	/**
	 * @param registry the IFDs read so far by their offset: an IFD is read only once
	 * @param category the category of the metas of the entries (EXIF, GPS, interoperability) or null
	 */
	private ImageFileDirectory(RandomAccessInput ro, int order, Hashtable registry, String category) throws IOException {
		byteOrder = order;
		// Switches the stream to this byte order for all the reads that follow, and it stays that
		// way afterwards.
		ro.setByteOrder(order);
		offset = ro.getFilePointer();
		// Reading the same position twice with one registry throws, which ends cycles between
		// IFDs.
		Long key = new Long(offset);
		if (registry.get(key) != null) {
			throw new IOException("IFD at " + offset + " read twice");
		}
		// Registered before the entries are read, so a child pointing back to this IFD is caught.
		registry.put(key, this);
		int n = ro.readUnsignedShort();
		for (int i = 0; i < n; i++) {
			entries.add(new IFDEntry(ro, order, category));
		}
		// Read straight after the table, before reading the children moves the stream.
		nextOffset = ro.readInt() & 0xffffffffL;
		// Children are read only after the whole table, because each of them seeks away from it.
		for (int i = 0; i < n; i++) {
			IFDEntry e = (IFDEntry) entries.elementAt(i);
			if (e.tag == IFDEntryMeta.SUB_IFDS.getTag()) {
				readChildren(ro, e, registry, null);
				subIFDs.addAll(e.values);
			} else if (e.tag == IFDEntryMeta.EXIF_POINTER.getTag()) {
				// The category comes from a known tag of each IFD kind, so the child's entries get
				// that kind's metas.
				readChildren(ro, e, registry, IFDEntryMeta.EXPOSURE_TIME.getCategory());
			} else if (e.tag == IFDEntryMeta.GPSInfo_IFD_POINTER.getTag()) {
				readChildren(ro, e, registry, IFDEntryMeta.GPS_VERSION_ID.getCategory());
			} else if (e.tag == IFDEntryMeta.INTEROPERABILITY_IFD_POINTER.getTag()) {
				readChildren(ro, e, registry, IFDEntryMeta.INTEROP_INDEX.getCategory());
			}
		}
		// Runs after the children are read. Offsets and byte counts must have equal counts, or no
		// blobs are added.
		addBlobs(ro, IFDEntryMeta.STRIP_OFFSETS, IFDEntryMeta.STRIP_BYTE_COUNTS);
		addBlobs(ro, IFDEntryMeta.TILE_OFFSETS, IFDEntryMeta.TILE_BYTE_COUNTS);
		addBlobs(ro, IFDEntryMeta.JPEG_SOI, IFDEntryMeta.JPEG_DATA_LENGTH);
		addBlobs(ro, IFDEntryMeta.FREE_OFFSETS, IFDEntryMeta.FREE_BYTE_COUNTS);
	}

	private void readChildren(RandomAccessInput ro, IFDEntry e, Hashtable registry, String category) throws IOException {
		int[] offsets = e.getInts();
		for (int i = 0; i < offsets.length; i++) {
			// Offsets are unsigned.
			ro.seek(offsets[i] & 0xffffffffL);
			ImageFileDirectory child = new ImageFileDirectory(ro, byteOrder, registry, category);
			child.parent = this;
			e.values.add(child);
		}
	}

	/**
	 * Adds to the offsets entry the ranges of the input it points to, so that a writer can copy them.
	 */
	private void addBlobs(RandomAccessInput ro, IFDEntryMeta offsetsMeta, IFDEntryMeta lengthsMeta) {
		IFDEntry offsets = getEntry(offsetsMeta);
		IFDEntry lengths = getEntry(lengthsMeta);
		if (offsets != null && lengths != null && offsets.count == lengths.count) {
			for (int i = 0; i < offsets.count; i++) {
				// Lengths come back through getInt, so a SHORT count is unsigned.
				offsets.values.add(new IFDEntry.InputBlob(ro, offsets.getInt(i) & 0xffffffffL, lengths.getInt(i)));
			}
		}
	}

	/**
	 * A copy with its own entry list; the entries themselves are shared.
	 */
	public ImageFileDirectory(ImageFileDirectory ifd) {
		// subIFDs and entries are new lists holding the same elements; parent is the same object.
		offset = ifd.offset;
		nextOffset = ifd.nextOffset;
		subIFDs.addAll(ifd.subIFDs);
		skippable = ifd.skippable;
		parent = ifd.parent;
		entries.addAll(ifd.entries);
		byteOrder = ifd.byteOrder;
	}

	public int getEntryCount() {
		return entries.size();
	}

	public IFDEntry getEntryAt(int index) {
		return (IFDEntry) entries.elementAt(index);
	}

	public IFDEntry[] getEntries() {
		IFDEntry[] r = new IFDEntry[entries.size()];
		entries.toArray(r);
		return r;
	}

	public IFDEntry getEntry(IFDEntryMeta meta) {
		return getEntryByTag(meta.getTag());
	}

	public IFDEntry getEntryByTag(int tag) {
		for (int i = 0; i < entries.size(); i++) {
			IFDEntry e = (IFDEntry) entries.elementAt(i);
			if (e.tag == tag) {
				return e;
			}
		}
		return null;
	}

	public IFDEntry getEntryByName(String name) {
		for (int i = 0; i < entries.size(); i++) {
			IFDEntry e = (IFDEntry) entries.elementAt(i);
			if (name.equals(e.name)) {
				return e;
			}
		}
		return null;
	}

	public int getByteOrder() {
		return byteOrder;
	}

	public long getNextIFDoffset() {
		return nextOffset;
	}

	public long getIfdOffset() {
		return offset;
	}

	/**
	 * @return the length of the entry table: count, entries and next IFD offset
	 */
	public long getIfdLength() {
		// For example, 10 entries give 2 + 120 + 4 = 126 bytes.
		return 2 + 12 * entries.size() + 4;
	}

	/**
	 * @return the number of bytes IFDHelper.writeIFDs writes for this IFD: the table, the values that do
	 * not fit in their entry, the IFDs and the data the entries point to
	 */
	public int length() {
		int s = (int) getIfdLength();
		for (int i = 0; i < entries.size(); i++) {
			IFDEntry e = (IFDEntry) entries.elementAt(i);
			int fieldLength = e.getFieldLength();
			if (e.values.size() > 0) {
				// Pointer entries are sized by values, as writeIFD writes one offset per value.
				fieldLength = IFDEntry.typeSize(e.fieldType) * e.values.size();
				for (int j = 0; j < e.values.size(); j++) {
					Object v = e.values.elementAt(j);
					// Children are counted recursively, and blobs are padded to even.
					s += v instanceof ImageFileDirectory ? ((ImageFileDirectory) v).length() : even(IFDHelper.getLength((Blob) v));
				}
			}
			if (fieldLength > 4) {
				s += even(fieldLength);
			}
		}
		return s;
	}

	static int even(int n) {
		// Rounds up to even: 5 gives 6, and 6 stays 6.
		return (n + 1) & ~1;
	}

	public int getIFDCount() {
		return subIFDs.size();
	}

	public ImageFileDirectory getIFDAt(int index) {
		return (ImageFileDirectory) subIFDs.elementAt(index);
	}

	public void debug() {
		debug("");
	}

	public void debug(String label) {
		System.out.println(label);
		for (int i = 0; i < entries.size(); i++) {
			IFDEntry e = (IFDEntry) entries.elementAt(i);
			System.out.println("  " + e.name + " 0x" + Integer.toHexString(e.tag) + " " + e.type + " " + e.count + " = " + e);
			for (int j = 0; j < e.values.size(); j++) {
				if (e.values.elementAt(j) instanceof ImageFileDirectory) {
					((ImageFileDirectory) e.values.elementAt(j)).debug(label + " > 0x" + Integer.toHexString(e.tag) + "[" + j + "]");
				}
			}
		}
	}

	private int newSubfileType() {
		return get.getInt(IFDEntryMeta.NEW_SUBFILE_TYPE, 0);
	}

	/**
	 * @return true for an IFD with an image (width and height) that is no thumbnail
	 */
	public boolean isImage() {
		return get.imageWidth() > 0 && get.imageHeight() > 0 && !isThumbnail();
	}

	/**
	 * @return true for a page of a multi-page file (NewSubfileType bit 1 or SubfileType 3)
	 */
	public boolean isPage() {
		// A thumbnail is never a page.
		return ((newSubfileType() & 2) != 0 || get.getInt(IFDEntryMeta.SUBFILE_TYPE, 0) == 3) && !isThumbnail();
	}

	/**
	 * @return true for a reduced-resolution image (NewSubfileType bit 0 or SubfileType 2)
	 */
	public boolean isThumbnail() {
		// Missing tags read as 0, and then neither test holds.
		return (newSubfileType() & 1) != 0 || get.getInt(IFDEntryMeta.SUBFILE_TYPE, 0) == 2;
	}

	public boolean hasJPEG() {
		return getEntry(IFDEntryMeta.JPEG_SOI) != null;
	}

	/**
	 * @return the image resource blocks of the APP13 tag (0x8649)
	 */
	public ImageResourceBlock[] getIRBs() throws IOException {
		Vector v = new Vector();
		IFDEntry e = getEntry(IFDEntryMeta.APP13);
		if (e != null && e.data instanceof byte[]) {
			// Only byte data is parsed; otherwise the result is an empty array.
			PSDutils.readIRBs(new UIOStreamBuilder((byte[]) e.data).create(), v);
		}
		ImageResourceBlock[] r = new ImageResourceBlock[v.size()];
		v.toArray(r);
		return r;
	}

	/**
	 * @return the number of thumbnails in the image resource blocks
	 */
	public int getThumbnailCount() throws IOException {
		return PSDutils.getIRBsWithThumbnails(getIRBs()).length;
	}

	public ImageReader getThumbnail(int index) throws IOException {
		return PSDutils.getImageReader(getIRBs(), index);
	}

	private ImageFileDirectory getPointedIFD(IFDEntryMeta meta) {
		IFDEntry e = getEntry(meta);
		// Only the first value is used; null until the child has been read or linked.
		if (e != null && e.values.size() > 0 && e.values.elementAt(0) instanceof ImageFileDirectory) {
			return (ImageFileDirectory) e.values.elementAt(0);
		}
		return null;
	}

	public ImageFileDirectory getExifIFD() {
		return getPointedIFD(IFDEntryMeta.EXIF_POINTER);
	}

	public ImageFileDirectory getGpsIFD() {
		return getPointedIFD(IFDEntryMeta.GPSInfo_IFD_POINTER);
	}

	/**
	 * @return the interoperability IFD of this IFD or of its EXIF IFD
	 */
	public ImageFileDirectory getInteroperabilityIFD() {
		ImageFileDirectory ifd = getPointedIFD(IFDEntryMeta.INTEROPERABILITY_IFD_POINTER);
		ImageFileDirectory exif = getExifIFD();
		// Its own pointer comes first, then the EXIF IFD's, where linkInteroperabilityIfd puts it.
		return ifd == null && exif != null ? exif.getInteroperabilityIFD() : ifd;
	}
}
