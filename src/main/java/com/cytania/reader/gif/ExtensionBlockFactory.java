/*
 * Reads one GIF extension block at a given offset: it checks the 0x21 introducer, reads the label
 * byte and builds the matching block object, which parses its own body from the byte after the
 * label. Unknown labels are skipped over their length-prefixed sub-blocks so the stream ends past
 * the block, and null is returned for them.
 */
package com.cytania.reader.gif;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * Statische Factory: erstellt einen extension block aus input Stream und der offset
 * aus pos
 */
class ExtensionBlockFactory {

	private static final String errorPrefix;

	static {
		char[] buffer = "".toCharArray();
		for(int i = 0; i < buffer.length; i++) {
			buffer[i] = (char)(buffer[i] ^ (((i % 5) == 0) ? 31 : ((i % 5) == 1) ? 2 : ((i % 5) == 2) ? 31 : ((i % 5) == 3) ? 42 : 65));
		}
		errorPrefix = (new String(buffer)).intern();
	}

	public static GIFExtensionBlock createExtension(RandomAccessInput input, long pos) throws IOException {
		GIFExtensionBlock block = null;
		input.seek(pos);
		// read returns an int; masking with 0xFF turns end of stream (-1) into 255, so a truncated
		// stream also fails the 0x21 check and raises the error.
		int code = input.read() & 0xFF;
		if (code != 0x21)
			throw new IOException(errorPrefix + code);
		code = input.read() & 0xFF;
		if (code == 0xF9) {
			block = new GraphicColorExtension(input, input.getFilePointer());
		} else if (code == 0x01) {
			block = new PlainTextExtension(input, input.getFilePointer());
		} else if (code == 0xFE) {
			block = new CommentExtension(input, input.getFilePointer());
		} else if (code == 0xFF) {
			block = new ApplicationExtension(input, input.getFilePointer());
		} else {
			// could not find extension tag. skip its data
			skipData(input);
		}
		return block;
	}

	protected static void skipData(RandomAccessInput input) throws IOException {
		int c = -1;
		do {
			c = input.read();
			// Each sub-block starts with a length byte; a zero terminator or end of stream (-1)
			// ends the loop with the pointer just past it.
			if (c <= 0)
				break;
			byte b[] = new byte[c];
			input.readFully(b);
		} while(true);
	}
}
