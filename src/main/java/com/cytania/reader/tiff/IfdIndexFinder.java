package com.cytania.reader.tiff;

import com.cytania.uio.RandomAccessInput;

/**
 * Finds the offset of the IFD with the given index in a chain: puts it into offset[0] and stops.
 */
class IfdIndexFinder implements IfdOffsetListener {
	private final int[] counter;
	private final int index;
	private final long[] offset;

	IfdIndexFinder(int[] counter, int index, long[] offset) {
		this.counter = counter;
		this.index = index;
		this.offset = offset;
	}

	public boolean ifdOffsetFound(RandomAccessInput in, long ifdOffset) {
		offset[0] = ifdOffset;
		// Stores every offset it sees, so after the walk offset[0] holds the index-th IFD's
		// offset, or the last one's if the chain is shorter. With counter at 0 and index 2, the
		// walk stops at the third call.
		return counter[0]++ < index;
	}
}
