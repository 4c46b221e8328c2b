package com.cytania.reader.gif;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * Plain text extension (label 0x01): its sub-blocks are read past.
 */
class PlainTextExtension implements GIFExtensionBlock {

	/**
	 * Keeps none of the text or its grid; the input is left wherever skipData stops.
	 */
	PlainTextExtension(RandomAccessInput input, long position) throws IOException {
		input.seek(position);
		ExtensionBlockFactory.skipData(input);
	}

	public int getExtensionType() {
		return 0x01;
	}
}
