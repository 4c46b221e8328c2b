package com.cytania.reader.tiff;

import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.blob.Blob;
import com.cytania.util.Vector;

import java.io.IOException;

/**
 * One entry (field) of an ImageFileDirectory: tag, field type, count and value.
 * The value is held in data: byte[] for BYTE, SBYTE, ASCII and UNDEFINED (and the raw bytes of FLOAT,
 * DOUBLE and unknown types), short[] for SHORT and SSHORT, int[] for LONG, SLONG and IFD, int[] with
 * numerator and denominator for RATIONAL and SRATIONAL. values holds what the entry points to and
 * what a writer writes at the offsets: the IFDs of an IFD pointer, the Blobs of strips and tiles.
 */
public class IFDEntry implements TiffConstants {
	/**
	 * Bytes per number, indexed by TIFF field type; index 0 is unused. For example, RATIONAL (5)
	 * takes 8 bytes: a numerator and a denominator.
	 */
	private static final int[] SIZES = { 0, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8, 4 };

	int tag;
	int count;
	int fieldType;
	int byteOrder;
	/** the value of a single SHORT, LONG or BYTE, else the offset of the value */
	int value;
	String name;
	String type;
	Vector values = new Vector();
	Object data;
	long entryOffset;
	IFDEntryMeta meta;

	/**
	 * Reads the entry at the stream's position and leaves the stream after it.
	 */
	IFDEntry(RandomAccessInput in, int order, String category) throws IOException {
		// Saved first, because the final seek to entryOffset + 12 relies on it however much
		// readData consumed.
		entryOffset = in.getFilePointer();
		tag = in.readUnsignedShort();
		fieldType = in.readUnsignedShort();
		count = in.readInt();
		value = in.readInt();
		byteOrder = order;
		init(IFDEntryMeta.getMeta(category, tag));
		// count is unsigned in the file, so it is widened before multiplying. An unknown type
		// counts as 4 bytes, so its value is read from the entry itself. For example, 3 SHORTs
		// take 6 bytes, more than 4, so they lie at the offset.
		long length = fieldType < SIZES.length ? typeSize(fieldType) * (count & 0xffffffffL) : 4;
		if (length > 4) {
			// Rejects a value that would end past the input before any array is sized from count.
			if (getValueOffset() + length > in.length()) {
				throw new IOException("entry 0x" + Integer.toHexString(tag) + " outside the input");
			}
			in.seek(getValueOffset());
		} else {
			// Values of up to 4 bytes sit in the entry itself, right after tag, type and count.
			in.seek(entryOffset + 8);
		}
		data = readData(in);
		// Must come after readData, since it takes the single number from data.
		setSingleValue();
		// Leaves the stream at the next entry, 12 bytes on, whether the value was inline or at the
		// offset.
		in.seek(entryOffset + 12);
	}

	public IFDEntry(int tag, int type, int count, int order, byte[] data) {
		this(tag, type, count, order, (Object) data);
	}

	public IFDEntry(int tag, int type, int count, int order, short[] data) {
		this(tag, type, count, order, (Object) data);
	}

	public IFDEntry(int tag, int type, int count, int order, int[] data) {
		this(tag, type, count, order, (Object) data);
	}

	private IFDEntry(int tag, int type, int count, int order, Object data) {
		this.tag = tag;
		fieldType = type;
		this.count = count;
		byteOrder = order;
		this.data = data;
		// Entries built in memory look up their meta by tag alone, without a category.
		init(IFDEntryMeta.getMeta(tag));
		setSingleValue();
	}

	public IFDEntry(IFDEntry entry) {
		tag = entry.tag;
		count = entry.count;
		fieldType = entry.fieldType;
		byteOrder = entry.byteOrder;
		value = entry.value;
		name = entry.name;
		type = entry.type;
		// The values Vector is this entry's own, so setting an element in it leaves the source
		// entry's Vector alone; data is the same object.
		values.addAll(entry.values);
		data = entry.data;
		entryOffset = entry.entryOffset;
		meta = entry.meta;
	}

	private void init(IFDEntryMeta meta) {
		this.meta = meta;
		name = meta.getName();
		// null for a field type beyond TYPES.
		type = fieldType < TYPES.length ? TYPES[fieldType] : null;
	}

	private void setSingleValue() {
		// Keeps value in step with data for the three types that writeIFD writes from value.
		if (count == 1 && (fieldType == SHORT || fieldType == LONG || fieldType == BYTE)) {
			value = getInt(0);
		}
	}

	private Object readData(RandomAccessInput in) throws IOException {
		switch (fieldType) {
		case SHORT:
		case SSHORT: {
			short[] s = new short[count];
			for (int i = 0; i < count; i++) {
				s[i] = in.readShort();
			}
			return s;
		}
		case LONG:
		case SLONG:
		case IFD:
		case RATIONAL:
		case SRATIONAL: {
			// Sized from the byte length, so RATIONAL and SRATIONAL get two ints per count.
			int[] v = new int[getFieldLength() / 4];
			for (int i = 0; i < v.length; i++) {
				v[i] = in.readInt();
			}
			return v;
		}
		default: {
			// An unknown type gives the 4 raw bytes of the entry. Math.max keeps a negative length
			// from reaching the array size.
			byte[] b = new byte[Math.max(getFieldLength(), 0)];
			in.readFully(b);
			return b;
		}
		}
	}

	/**
	 * @return the i-th number of the value (unsigned for BYTE, SHORT and LONG), 0 if there is none
	 */
	int getInt(int i) {
		if (data instanceof short[]) {
			short[] s = (short[]) data;
			// SSHORT keeps its sign; SHORT is masked to 0..65535.
			return i < s.length ? (fieldType == SSHORT ? s[i] : s[i] & 0xffff) : 0;
		}
		if (data instanceof int[]) {
			int[] v = (int[]) data;
			// Ints are returned unmasked; callers that need them unsigned mask with 0xffffffffL,
			// as getRational does.
			return i < v.length ? v[i] : 0;
		}
		if (data instanceof byte[]) {
			byte[] b = (byte[]) data;
			return i < b.length ? (fieldType == SBYTE ? b[i] : b[i] & 0xff) : 0;
		}
		return 0;
	}

	/**
	 * @return the numbers of the value
	 */
	int[] getInts() {
		// Counts the numbers held, not count: a RATIONAL of count 1 gives two ints.
		int n = data instanceof short[] ? ((short[]) data).length : data instanceof int[] ? ((int[]) data).length
				: data instanceof byte[] ? ((byte[]) data).length : 0;
		int[] r = new int[n];
		for (int i = 0; i < n; i++) {
			r[i] = getInt(i);
		}
		return r;
	}

	public IFDEntryMeta getEntryMeta() {
		return meta;
	}

	public int getTag() {
		return tag;
	}

	public int getType() {
		return fieldType;
	}

	/**
	 * @return a String for ASCII, else the value array (int[] of numerators and denominators for RATIONAL)
	 */
	public Object getValue() throws IOException {
		if (fieldType == ASCII && data instanceof byte[]) {
			byte[] b = (byte[]) data;
			int n = b.length;
			// Trailing NULs, the ASCII terminator, are dropped; an all-NUL value gives an empty
			// String.
			while (n > 0 && b[n - 1] == 0) {
				n--;
			}
			return new String(b, 0, n, "ISO-8859-1");
		}
		return data;
	}

	public long getValueOffset() {
		// The offset is an unsigned 32-bit field.
		return value & 0xffffffffL;
	}

	/**
	 * @return the label of the value, "" if the meta has none
	 */
	public String getDescription() {
		// Only single-number values have a label, and ASCII text never has one.
		if (count == 1 && data != null && !(data instanceof byte[] && fieldType == ASCII)) {
			return meta.getDesription(getInt(0));
		}
		return "";
	}

	/**
	 * @return the value as stored in a file of the entry's byte order
	 */
	public byte[] getRawValue() {
		if (data instanceof byte[]) {
			return (byte[]) data;
		}
		int[] v = getInts();
		// Non-byte data is written in 2- or 4-byte units; RATIONAL ints go out as numerator, then
		// denominator.
		int size = data instanceof short[] ? 2 : 4;
		byte[] b = new byte[v.length * size];
		for (int i = 0, k = 0; i < v.length; i++) {
			for (int j = 0; j < size; j++) {
				// For example, SHORT 0x0102 gives 02 01 in little-endian and 01 02 in big-endian.
				int shift = byteOrder == RandomAccessInput.LITTLE_ENDIAN ? 8 * j : 8 * (size - 1 - j);
				b[k++] = (byte) (v[i] >> shift);
			}
		}
		return b;
	}

	/**
	 * @return the position of the entry in its file; + 12 is the position of the next one
	 */
	public long getEntryOffset() {
		return entryOffset;
	}

	/**
	 * @return true if the value does not fit in the entry and lies at its offset
	 */
	public boolean isOffset() {
		return getFieldLength() > 4;
	}

	public int getFieldLength() {
		// Unknown types count as 4 bytes, the size of the entry's value field.
		return fieldType < SIZES.length ? typeSize(fieldType) * count : 4;
	}

	/**
	 * @return the bytes of one number of the type, 0 for an unknown type
	 */
	static int typeSize(int type) {
		return type < SIZES.length ? SIZES[type] : 0;
	}

	public boolean equals(Object o) {
		// Compared by tag alone: two entries with the same tag are equal whatever their values.
		return o instanceof IFDEntry && ((IFDEntry) o).tag == tag;
	}

	public int hashCode() {
		return tag;
	}

	public String toString() {
		return meta.toString(this);
	}

	/**
	 * A range of an input, e.g. a strip of a TIFF that was read.
	 */
	static class InputBlob extends Blob {
		final RandomAccessInput in;
		final long offset;
		final int length;

		InputBlob(RandomAccessInput in, long offset, int length) {
			this.in = in;
			this.offset = offset;
			this.length = length;
		}
	}
}
