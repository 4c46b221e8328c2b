package com.cytania.reader.jpeg.enc;

import com.cytania.uio.RandomAccessOutput;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Collects bytes in the given buffer and writes them to the output whenever it is full, on flush() and on
 * close(); the output stays open.
 */
class OutputBuffer extends OutputStream {
	RandomAccessOutput out;
	byte[] buffer;
	int count;

	OutputBuffer(RandomAccessOutput out, byte[] buffer) {
		this.out = out;
		this.buffer = buffer;
	}

	public void write(int b) throws IOException {
		// A full buffer is written out only when the next byte arrives or on flush().
		if (count == buffer.length) {
			flush();
		}
		buffer[count++] = (byte) b;
	}

	public void flush() throws IOException {
		// Only the filled part is written; an empty buffer writes zero bytes.
		out.write(buffer, 0, count);
		count = 0;
	}

	public void close() throws IOException {
		flush();
	}
}
