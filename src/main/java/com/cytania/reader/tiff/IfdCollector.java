package com.cytania.reader.tiff;

import com.cytania.uio.RandomAccessInput;
import com.cytania.util.Vector;

import java.io.IOException;

/**
 * Reads each IFD of a chain into a Vector.
 */
class IfdCollector implements IfdOffsetListener {
	private final TiffImageFileHeader header;
	private final RandomAccessInput in;
	private final Vector ifds;

	IfdCollector(TiffImageFileHeader header, RandomAccessInput in, Vector ifds) {
		this.header = header;
		this.in = in;
		this.ifds = ifds;
	}

	public boolean ifdOffsetFound(RandomAccessInput stream, long offset) throws IOException {
		// Saved and restored, because the walk continues from the next-IFD pointer.
		long pos = in.getFilePointer();
		in.seek(offset);
		ifds.add(new ImageFileDirectory(in, header.getByteOrder()));
		in.seek(pos);
		// Never stops the walk.
		return true;
	}
}
