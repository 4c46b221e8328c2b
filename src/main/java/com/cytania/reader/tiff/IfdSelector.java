package com.cytania.reader.tiff;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * Reads the IFDs of a chain whose indices are in index into ifds (ifds[i] for index[i]).
 */
class IfdSelector implements IfdOffsetListener {
	private final int byteOrder;
	private final int[] counter;
	private final ImageFileDirectory[] ifds;
	private final int[] index;
	private final RandomAccessInput in;

	IfdSelector(int byteOrder, int[] counter, ImageFileDirectory[] ifds, int[] index, RandomAccessInput in) {
		this.byteOrder = byteOrder;
		this.counter = counter;
		this.ifds = ifds;
		this.index = index;
		this.in = in;
	}

	public boolean ifdOffsetFound(RandomAccessInput stream, long offset) throws IOException {
		// An index listed twice fills both slots; a slot whose index is never reached keeps its
		// old value.
		for (int i = 0; i < index.length; i++) {
			if (index[i] == counter[0]) {
				// Saved and restored, since a listener must leave the stream at the next-IFD
				// pointer.
				long pos = in.getFilePointer();
				in.seek(offset);
				ifds[i] = new ImageFileDirectory(in, byteOrder);
				in.seek(pos);
			}
		}
		counter[0]++;
		return true;
	}
}
