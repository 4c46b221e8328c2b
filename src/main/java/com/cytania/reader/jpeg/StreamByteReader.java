package com.cytania.reader.jpeg;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the decoder's bytes from a stream that unstuffs them (a JpegInputStream).
 */
class StreamByteReader extends ByteReader {
	InputStream in;

	StreamByteReader(HuffmanDecoder decoder, InputStream in) {
		this.in = in;
	}

	/**
	 * Bytes pass as they are; unstuffing and markers are left to the stream.
	 */
	int read() throws IOException {
		return in.read();
	}
}
