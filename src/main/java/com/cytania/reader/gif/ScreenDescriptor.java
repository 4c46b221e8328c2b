package com.cytania.reader.gif;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * The logical screen descriptor (7 bytes after the signature). Only its flags are used.
 */
public class ScreenDescriptor {

	int flags;

	ScreenDescriptor(RandomAccessInput input, long pos) throws IOException {
		input.seek(pos + 4); // logical screen width and height
		// Only the packed flags byte is kept.
		flags = input.read();
		// Leaves the input just after the 7-byte descriptor, where a global colour table would
		// start.
		input.seek(pos + 7); // background colour index and pixel aspect ratio
	}

	public boolean hasGlobalColorTable() {
		return (flags & 0x80) != 0;
	}

	/**
	 * The callers use this as the bits per pixel of the pages that take the global colour
	 * table, so it is the size of that table in bits (not the colour resolution field).
	 */
	public int getColorResolution() {
		return (flags & 7) + 1;
	}

	public int getColorMapSize() {
		// A field of 7 gives 256 entries, a field of 0 gives 2.
		return 1 << getColorResolution();
	}
}
