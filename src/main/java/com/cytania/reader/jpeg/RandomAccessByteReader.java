package com.cytania.reader.jpeg;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * Reads the decoder's bytes straight from the input, from its pointer on: unstuffs 0xFF00, passes over RSTn and
 * ends (-1) at any other marker, leaving the pointer on it.
 */
class RandomAccessByteReader extends ByteReader {
	RandomAccessInput in;

	RandomAccessByteReader(HuffmanDecoder decoder, RandomAccessInput in) {
		this.in = in;
	}

	int read() throws IOException {
		while (true) {
			int b = in.read();
			if (b != 0xff) {
				return b;
			}
			int next = in.read();
			// 0xFF followed by 0 is a stuffed 0xFF data byte.
			if (next == 0) {
				return b;
			}
			// RST0..RST7 are dropped and reading goes on. Any other marker ends the data.
			if (next < 0xd0 || next > 0xd7) {
				// Steps back over 0xFF and the tag so the marker can be read from there.
				in.seek(in.getFilePointer() - 2);
				return -1;
			}
		}
	}
}
