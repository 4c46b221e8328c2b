package com.cytania.reader.gif;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * Application extension (label 0xFF): its sub-blocks are read past.
 */
class ApplicationExtension implements GIFExtensionBlock {

	ApplicationExtension(RandomAccessInput input, long position) throws IOException {
		// Nothing of the extension is kept; this only moves the input past its data.
		input.seek(position);
		ExtensionBlockFactory.skipData(input);
	}

	public int getExtensionType() {
		return 0xFF;
	}
}
