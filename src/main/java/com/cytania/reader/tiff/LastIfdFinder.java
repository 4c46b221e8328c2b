package com.cytania.reader.tiff;

import com.cytania.uio.RandomAccessInput;

/**
 * Keeps the offset of the last IFD of a chain in lastOffset[0].
 */
class LastIfdFinder implements IfdOffsetListener {
	private final long[] lastOffset;

	LastIfdFinder(long[] lastOffset) {
		this.lastOffset = lastOffset;
	}

	public boolean ifdOffsetFound(RandomAccessInput in, long offset) {
		// Every offset found overwrites the one before, so the chain's last IFD remains.
		lastOffset[0] = offset;
		return true;
	}
}
