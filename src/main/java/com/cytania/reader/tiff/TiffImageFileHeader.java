package com.cytania.reader.tiff;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * The 8-byte TIFF header: byte order ("II" or "MM"), 42 and the offset of the first IFD.
 */
public class TiffImageFileHeader {
	int byteOrder;
	long offset;

	/**
	 * Reads the header at the stream's position and sets the stream's byte order.
	 */
	public TiffImageFileHeader(RandomAccessInput in) throws IOException {
		byteOrder = in.readUnsignedShort();
		// The two marker bytes are the same pair in either byte order, so they can be read before
		// the order is set.
		if (byteOrder != RandomAccessInput.BIG_ENDIAN && byteOrder != RandomAccessInput.LITTLE_ENDIAN) {
			throw new IOException("no TIFF byte order: 0x" + Integer.toHexString(byteOrder));
		}
		// The order must be set first, because both 42 and the offset are read in it.
		in.setByteOrder(byteOrder);
		if (in.readUnsignedShort() != 42) {
			throw new IOException("no TIFF header");
		}
		// The offset is unsigned 32-bit, up to 4 GiB - 1.
		offset = in.readInt() & 0xffffffffL;
	}

	/**
	 * A header for writing: the first IFD follows it at offset 8.
	 */
	public TiffImageFileHeader(int byteOrder) {
		this.byteOrder = byteOrder;
		offset = 8;
	}

	public long getOffset() {
		return offset;
	}

	public int getByteOrder() {
		return byteOrder;
	}

	public void debug() {
		System.out.println("TIFF byte order 0x" + Integer.toHexString(byteOrder) + ", first IFD at " + offset);
	}
}
