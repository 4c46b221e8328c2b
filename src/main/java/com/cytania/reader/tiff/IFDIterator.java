package com.cytania.reader.tiff;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Enumerates the IFDs of the chain of a TIFF input; an IFD that cannot be read or is read again ends the chain.
 */
class IFDIterator implements Enumeration {
	private final RandomAccessInput in;
	private final int byteOrder;
	private long offset;
	private ImageFileDirectory next;
	private final Hashtable seen = new Hashtable();

	IFDIterator(RandomAccessInput in) throws IOException {
		this.in = in;
		// The header is read from the start whatever the stream's position.
		in.seek(0);
		TiffImageFileHeader header = new TiffImageFileHeader(in);
		byteOrder = header.getByteOrder();
		offset = header.getOffset();
		readNext();
	}

	private void readNext() throws IOException {
		next = null;
		// Offset 0 ends the chain. So does an offset past the input or one already visited, which
		// stops a looping chain.
		if (offset > 0 && offset < in.length() && seen.put(Long.valueOf(offset), Boolean.TRUE) == null) {
			in.seek(offset);
			// Read one ahead, so hasMoreElements needs no I/O.
			next = new ImageFileDirectory(in, byteOrder);
			offset = next.getNextIFDoffset();
		}
	}

	public boolean hasMoreElements() {
		return next != null;
	}

	public Object nextElement() {
		ImageFileDirectory ifd = next;
		try {
			readNext();
		} catch (IOException e) {
			// A read error ends the enumeration quietly; the IFD already read is still returned.
			next = null;
		}
		return ifd;
	}
}
