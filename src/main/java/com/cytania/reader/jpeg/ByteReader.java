package com.cytania.reader.jpeg;

import java.io.IOException;

/**
 * The byte source of a HuffmanDecoder: entropy-coded bytes, already unstuffed; -1 at the end of the scan.
 */
abstract class ByteReader {
	/**
	 * Returns one byte as 0..255 per call, or -1 once the data ends.
	 */
	abstract int read() throws IOException;
}
