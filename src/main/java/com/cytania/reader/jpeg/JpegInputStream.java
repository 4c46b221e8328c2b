package com.cytania.reader.jpeg;

import java.io.IOException;
import java.io.InputStream;

/**
 * The entropy-coded data of a scan, read from a stream that starts at its SOS marker: skips the SOS segment,
 * unstuffs 0xFF00, passes over RSTn and ends (-1) at any other marker.
 */
public class JpegInputStream extends InputStream {
	InputStream in;
	boolean started;
	boolean ended;

	public JpegInputStream(InputStream in) {
		this.in = in;
	}

	public int read() throws IOException {
		// Skips the SOS segment once: two marker bytes, then a length that counts its own two
		// bytes, hence i starts at 2.
		if (!started) {
			started = true;
			in.read();
			in.read();
			int length = in.read() << 8 | in.read();
			for (int i = 2; i < length; i++) {
				in.read();
			}
		}
		while (!ended) {
			int b = in.read();
			if (b != 0xff) {
				// A negative b is the end of the underlying stream, and is returned as -1.
				ended = b < 0;
				return b;
			}
			int next = in.read();
			// Repeated 0xFF bytes are fill before a marker and are dropped.
			while (next == 0xff) {
				next = in.read();
			}
			// 0xFF00 is a stuffed data byte 0xFF: the 0x00 is dropped.
			if (next == 0) {
				return b;
			}
			// RST0..RST7 (0xD0..0xD7) are skipped and reading goes on. Any other marker or end of
			// stream ends the data.
			ended = next < 0xd0 || next > 0xd7;
		}
		return -1;
	}
}
