package com.cytania.reader.gif;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * The image descriptor of a page (10 bytes, starting with the image separator 0x2C).
 */
class ImageDescriptor {

	int left;
	int top;
	int width;
	int height;
	int flags;

	ImageDescriptor(RandomAccessInput input, long pos) throws IOException {
		// Skips the separator byte; the masks keep the 16-bit fields unsigned, from 0 to 65535.
		input.seek(pos + 1);
		left = input.readShort() & 0xFFFF;
		top = input.readShort() & 0xFFFF;
		width = input.readShort() & 0xFFFF;
		height = input.readShort() & 0xFFFF;
		flags = input.read();
	}

	boolean useLocalColorMap() {
		return (flags & 0x80) != 0;
	}

	boolean isInterlaced() {
		return (flags & 0x40) != 0;
	}

	int getBitsPerPixel() {
		// The low 3 bits give 1 to 8 bits, so a field of 7 means 8 bits and a 256-entry map.
		return (flags & 7) + 1;
	}

	int getColorMapSize() {
		return 1 << getBitsPerPixel();
	}
}
