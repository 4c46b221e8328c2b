package com.cytania.reader.gif;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * Comment extension (label 0xFE): its sub-blocks are read past.
 */
class CommentExtension implements GIFExtensionBlock {

	/**
	 * Keeps none of the comment text; the input is left wherever skipData stops.
	 */
	CommentExtension(RandomAccessInput input, long position) throws IOException {
		input.seek(position);
		ExtensionBlockFactory.skipData(input);
	}

	public int getExtensionType() {
		return 0xFE;
	}
}
