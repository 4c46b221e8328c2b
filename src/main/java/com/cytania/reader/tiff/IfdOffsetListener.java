package com.cytania.reader.tiff;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * Called for each IFD of a chain by TiffUtils.walkIFDOffsets, with the stream at the IFD's next-IFD
 * pointer, where it must be left.
 */
interface IfdOffsetListener {
	/**
	 * @return false to stop the walk
	 */
	boolean ifdOffsetFound(RandomAccessInput in, long offset) throws IOException;
}
