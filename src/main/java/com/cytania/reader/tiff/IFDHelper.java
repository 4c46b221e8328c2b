package com.cytania.reader.tiff;

import com.cytania.uio.RandomAccessIO;
import com.cytania.uio.blob.Blob;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Edits the entries of ImageFileDirectories and writes IFDs with the values, IFDs and data their entries point to.
 */
public class IFDHelper {
	public static final Enumeration EMPTY_ENUMERATION = Collections.emptyEnumeration();

	public static void linkExifIfd(ImageFileDirectory first, ImageFileDirectory exif) {
		link(first, exif, IFDEntryMeta.EXIF_POINTER);
	}

	public static void linkGpsIfd(ImageFileDirectory first, ImageFileDirectory gps) {
		link(first, gps, IFDEntryMeta.GPSInfo_IFD_POINTER);
	}

	/**
	 * Links the interoperability IFD into the EXIF IFD of first, or into first if it has none.
	 */
	public static void linkInteroperabilityIfd(ImageFileDirectory first, ImageFileDirectory interoperability) {
		// Checked before linking, so the pointer lands in the EXIF IFD whenever one exists.
		if (first != null && first.getExifIFD() != null) {
			first = first.getExifIFD();
		}
		link(first, interoperability, IFDEntryMeta.INTEROPERABILITY_IFD_POINTER);
	}

	private static void link(ImageFileDirectory parent, ImageFileDirectory child, IFDEntryMeta pointer) {
		if (parent == null || child == null) {
			return;
		}
		// The offset is left at 0; writeIFD writes the child's real position from values.
		IFDEntry e = new IFDEntry(pointer.getTag(), TiffConstants.LONG, 1, parent.getByteOrder(), new int[1]);
		e.values.add(child);
		child.parent = parent;
		// Replaces an existing pointer with the same tag.
		putEntry(parent, e);
	}

	public static void addEntry(ImageFileDirectory ifd, IFDEntry entry) {
		putEntry(ifd, entry);
	}

	/**
	 * Puts the entry in tag order, in place of an entry with the same tag.
	 */
	public static void putEntry(ImageFileDirectory ifd, IFDEntry entry) {
		int i = 0;
		// Keeps the entries in ascending tag order, as TIFF requires.
		while (i < ifd.entries.size() && ((IFDEntry) ifd.entries.elementAt(i)).tag < entry.tag) {
			i++;
		}
		if (i < ifd.entries.size() && ((IFDEntry) ifd.entries.elementAt(i)).tag == entry.tag) {
			ifd.entries.set(i, entry);
		} else {
			ifd.entries.insertElementAt(entry, i);
		}
		// subIFDs is rebuilt from the entry's values so that getIFDAt matches the SubIFDs entry;
		// only IFD values count.
		if (entry.tag == IFDEntryMeta.SUB_IFDS.getTag()) {
			ifd.subIFDs.clear();
			for (int j = 0; j < entry.values.size(); j++) {
				if (entry.values.elementAt(j) instanceof ImageFileDirectory) {
					ifd.subIFDs.add(entry.values.elementAt(j));
				}
			}
		}
	}

	public static void removeEntry(ImageFileDirectory ifd, IFDEntry entry) {
		removeTag(ifd, entry.tag);
	}

	public static void removeTag(ImageFileDirectory ifd, int tag) {
		// Only the first entry with the tag is removed.
		ifd.entries.remove(ifd.getEntryByTag(tag));
		if (tag == IFDEntryMeta.SUB_IFDS.getTag()) {
			ifd.subIFDs.clear();
		}
	}

	/**
	 * Replaces oldChild by newChild in the pointer entries (as copies) and the sub-IFDs of parent.
	 */
	public static void replaceChild(ImageFileDirectory parent, ImageFileDirectory oldChild, ImageFileDirectory newChild) {
		for (int i = 0; i < parent.entries.size(); i++) {
			IFDEntry e = (IFDEntry) parent.entries.elementAt(i);
			int k = e.values.indexOf(oldChild);
			if (k >= 0) {
				// Copied rather than changed, because the copy constructor shares entries between
				// IFD copies.
				IFDEntry copy = new IFDEntry(e);
				copy.values.set(k, newChild);
				parent.entries.set(i, copy);
			}
		}
		int k = parent.subIFDs.indexOf(oldChild);
		if (k >= 0) {
			parent.subIFDs.set(k, newChild);
		}
		// The old child's parent is left as it was.
		newChild.parent = parent;
	}

	/**
	 * Writes the IFDs as a chain from start on. The entries get the offsets they were written at.
	 *
	 * @param offsets receives the offset of each IFD
	 * @return the position after the written data
	 */
	public static long writeIFDs(RandomAccessIO out, ImageFileDirectory[] ifds, long start, long[] offsets) throws IOException {
		long pos = start;
		for (int i = 0; i < ifds.length; i++) {
			// offsets must have at least ifds.length elements.
			offsets[i] = pos;
			// writeIFD writes 0 as the next offset, and it is patched below.
			long end = writeIFD(out, ifds[i], pos);
			if (i < ifds.length - 1) {
				// The next-IFD pointer is the last 4 bytes of the table; the next IFD starts where
				// this one's data ends.
				out.seek(pos + ifds[i].getIfdLength() - 4);
				out.writeInt((int) end);
			}
			pos = end;
		}
		// Returns out to the end, since writeIFD can leave it anywhere.
		out.seek(pos);
		return pos;
	}

	/**
	 * Copies the IFDs of the iterator as a chain from pos on. The last IFD points to the end of the
	 * written data, where the next input's IFDs follow, unless last is true.
	 *
	 * @return the position after the written data (pos if the iterator had no IFD)
	 */
	public static long copyIFDs(RandomAccessIO out, IFDIterator iterator, long pos, boolean last) throws IOException {
		// -1 means no IFD has been written yet, so there is no pointer to patch.
		long nextPointer = -1;
		while (iterator.hasMoreElements()) {
			ImageFileDirectory ifd = (ImageFileDirectory) iterator.nextElement();
			// Links the previous IFD to this one only once a further IFD exists.
			if (nextPointer >= 0) {
				out.seek(nextPointer);
				out.writeInt((int) pos);
			}
			long end = writeIFD(out, ifd, pos);
			nextPointer = pos + ifd.getIfdLength() - 4;
			pos = end;
		}
		// With last set, the final pointer keeps the 0 from writeIFD and ends the chain.
		if (nextPointer >= 0 && !last) {
			out.seek(nextPointer);
			out.writeInt((int) pos);
		}
		out.seek(pos);
		return pos;
	}

	/**
	 * Writes the IFD at pos, its next IFD offset 0, and after it the values that do not fit in their
	 * entries and what the entries point to, in entry order. The length is ifd.length().
	 *
	 * @return the position after the written data
	 */
	private static long writeIFD(RandomAccessIO out, ImageFileDirectory ifd, long pos) throws IOException {
		int n = ifd.getEntryCount();
		// Values and children go after the table; data advances as each one is written.
		long data = pos + ifd.getIfdLength();
		out.seek(pos);
		out.writeShort(n);
		for (int i = 0; i < n; i++) {
			IFDEntry e = ifd.getEntryAt(i);
			long entryPos = pos + 2 + 12 * i;
			int count = e.count;
			Object value = e.data;
			// For pointer entries, count and value become the offsets where the children or blobs
			// are written now, ahead of the entry's own out-of-line value.
			if (e.values.size() > 0) {
				count = e.values.size();
				int[] offsets = new int[count];
				for (int j = 0; j < count; j++) {
					Object v = e.values.elementAt(j);
					offsets[j] = (int) data;
					if (v instanceof ImageFileDirectory) {
						data = writeIFD(out, (ImageFileDirectory) v, data);
					} else {
						data = writeBlob(out, (Blob) v, data);
					}
				}
				value = offsets;
			}
			// For example, 3 strip offsets as LONG take 12 bytes, so they go out of line at data.
			int size = IFDEntry.typeSize(e.fieldType) * count;
			long valuePos = entryPos + 8;
			out.seek(entryPos);
			out.writeShort(e.tag);
			out.writeShort(e.fieldType);
			out.writeInt(count);
			if (size > 4) {
				valuePos = data;
				out.writeInt((int) valuePos);
				// Kept word-aligned: a length of 5 advances data by 6.
				data += ImageFileDirectory.even(size);
			}
			out.seek(valuePos);
			// A single SHORT, LONG or BYTE goes out from value in its own size, so a BYTE is one
			// byte.
			if (value == e.data && count == 1 && (e.fieldType == TiffConstants.SHORT || e.fieldType == TiffConstants.LONG
					|| e.fieldType == TiffConstants.BYTE)) {
				writeNumber(out, e.value, size);
			} else {
				writeValue(out, value, IFDEntry.typeSize(e.fieldType));
			}
			// Pads the inline field to its 4 bytes, or the out-of-line value to an even length.
			long end = size > 4 ? valuePos + ImageFileDirectory.even(size) : entryPos + 12;
			while (out.getFilePointer() < end) {
				out.write(0);
			}
			// Records where the entry was written, for getEntryOffset.
			e.entryOffset = entryPos;
		}
		out.seek(pos + 2 + 12 * n);
		// The next-IFD offset is 0 here; writeIFDs and copyIFDs patch it.
		out.writeInt(0);
		return data;
	}

	private static void writeNumber(RandomAccessIO out, int v, int size) throws IOException {
		if (size == 1) {
			out.write(v);
		} else if (size == 2) {
			out.writeShort(v);
		} else {
			out.writeInt(v);
		}
	}

	private static void writeValue(RandomAccessIO out, Object value, int size) throws IOException {
		if (value instanceof byte[]) {
			out.write((byte[]) value);
		} else if (value instanceof short[]) {
			short[] s = (short[]) value;
			for (int i = 0; i < s.length; i++) {
				out.writeShort(s[i]);
			}
		} else if (value instanceof int[]) {
			int[] v = (int[]) value;
			for (int i = 0; i < v.length; i++) {
				// SHORT-sized types take 2 bytes; all others, RATIONAL included, take 4 per int.
				writeNumber(out, v[i], size == 2 ? 2 : 4);
			}
		}
	}

	private static long writeBlob(RandomAccessIO out, Blob blob, long pos) throws IOException {
		out.seek(pos);
		if (blob instanceof Blob.BaBlob) {
			Blob.BaBlob b = (Blob.BaBlob) blob;
			out.write(b.data, b.offset, b.length);
		} else if (blob instanceof IFDEntry.InputBlob) {
			IFDEntry.InputBlob b = (IFDEntry.InputBlob) blob;
			// Copied in chunks of at most 64 KiB.
			byte[] buffer = new byte[Math.min(b.length, 65536)];
			for (int done = 0; done < b.length;) {
				int len = Math.min(buffer.length, b.length - done);
				b.in.seek(b.offset + done);
				b.in.readFully(buffer, 0, len);
				// the input may be out itself
				out.seek(pos + done);
				out.write(buffer, 0, len);
				done += len;
			}
		}
		// Padded to even. A blob of another kind writes nothing and, at length 0, takes no space.
		long end = pos + ImageFileDirectory.even(getLength(blob));
		while (out.getFilePointer() < end) {
			out.write(0);
		}
		return end;
	}

	static int getLength(Blob blob) {
		if (blob instanceof Blob.BaBlob) {
			return ((Blob.BaBlob) blob).length;
		}
		if (blob instanceof IFDEntry.InputBlob) {
			return ((IFDEntry.InputBlob) blob).length;
		}
		// Other blob kinds count as empty.
		return 0;
	}
}
