package com.cytania.reader.tiff;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Reads TIFF LZW data decoded: codes of 9 to 12 bits, most significant bit first, the code length growing one
 * code early; 256 clears the table, 257 ends the data.
 */
class LzwInputStream extends XFilterInputStream {

	LzwInputStream(InputStream in) throws IOException {
		super(in, null);
	}

	protected FilterOutputStream createFilter(OutputStream pending, Hashtable options) {
		return new Decoder(pending);
	}

	/**
	 * Writes the strings of the codes in the bytes written to it.
	 */
	static class Decoder extends FilterOutputStream {
		int[] prefix = new int[4096];
		byte[] suffix = new byte[4096];
		byte[] first = new byte[4096];
		int[] lengths = new int[4096];
		byte[] string = new byte[4096];
		int bits;
		int bitCount;
		int codeLength = 9;
		int next = 258;
		int old = -1;
		boolean ended;

		Decoder(OutputStream out) {
			super(out);
			for (int i = 0; i < 256; i++) {
				suffix[i] = first[i] = (byte) i;
				lengths[i] = 1;
			}
		}

		public void write(int b) throws IOException {
			// At most 19 bits are pending, so the high bits shifted out of the int never belong to
			// a code.
			bits = bits << 8 | b & 0xff;
			bitCount += 8;
			// Once ended is set, the rest of the bytes written are ignored.
			while (!ended && bitCount >= codeLength) {
				bitCount -= codeLength;
				code(bits >> bitCount & (1 << codeLength) - 1);
			}
		}

		void code(int code) throws IOException {
			if (code == 256) {
				next = 258;
				codeLength = 9;
				old = -1;
			} else if (code == 257 || code > next || old == -1 && code > 255) {
				ended = true;
			} else {
				if (old != -1) {
					// For code == next the new string is old plus old's first byte.
					add(old, code < next ? first[code] : first[old]);
				}
				int n = lengths[code];
				// The string is built back to front along the prefixes. Each entry is one byte
				// longer than an existing entry, so it fits in string.
				for (int i = n - 1, c = code; i >= 0; i--, c = prefix[c]) {
					string[i] = suffix[c];
				}
				out.write(string, 0, n);
				old = code;
			}
		}

		void add(int code, byte b) {
			// After 4096 entries no more are added, and the width stays at 12 bits.
			if (next < 4096) {
				prefix[next] = code;
				suffix[next] = b;
				first[next] = first[code];
				lengths[next] = lengths[code] + 1;
				next++;
			}
			// This is the early change: 9 bits become 10 once next reaches 511, one code before
			// 512.
			if (next + 1 >= 1 << codeLength && codeLength < 12) {
				codeLength++;
			}
		}
	}
}
