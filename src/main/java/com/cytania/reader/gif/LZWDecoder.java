package com.cytania.reader.gif;

import com.cytania.uio.ByteArray;
import com.cytania.uio.ByteArrayIO;

/**
 * Decodes the LZW data of a page: codes of variable width (least significant bit first)
 * with clear and end codes. Fills the page's rows, packed at the given bits per pixel,
 * putting interlaced rows in their place. Decoding stops at the end code, at the end of the
 * data or at a code that is not in the table; the rows not reached stay 0.
 */
class LZWDecoder {

	static void decode(GIFPage page, int bits) {
		int w = page.imageDescriptor.width;
		int h = page.imageDescriptor.height;
		boolean interlaced = page.imageDescriptor.isInterlaced();
		// Rows are packed and rounded up to whole bytes: width 10 at 4 bits takes 5 bytes.
		page.rows = new byte[h][(w * bits + 7) / 8];

		int clear = 1 << page.lzwMinCodeSize;
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		// Room for the longest chain of 4096 entries plus the extra byte pushed for a code equal
		// to next.
		byte[] stack = new byte[4097];
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		int codeSize = page.lzwMinCodeSize + 1;
		// clear and clear + 1 are the clear and end codes, so new table entries start after them.
		int next = clear + 2;
		int old = -1;
		int first = 0;

		int block = 0;
		byte[] data = null;
		int p = 0;
		int acc = 0;
		int accBits = 0;

		int pass = 0;
		int x = 0;
		int y = 0;
		ByteArray out = h > 0 ? new ByteArray(page.rows[0]) : null;
		while (y < h) {
			// Fills the accumulator a byte at a time, low bits first, and crosses sub-blocks as
			// needed; an empty block is just passed.
			while (accBits < codeSize) {
				if (data == null || p == data.length) {
					if (block == page.dataBlocks.size())
						return; // no more data
					data = (byte[]) page.dataBlocks.elementAt(block++);
					p = 0;
				} else {
					acc |= (data[p++] & 0xFF) << accBits;
					accBits += 8;
				}
			}
			int code = acc & ((1 << codeSize) - 1);
			acc >>>= codeSize;
			accBits -= codeSize;

			if (code == clear) {
				codeSize = page.lzwMinCodeSize + 1;
				next = clear + 2;
				old = -1;
				continue;
			}
			// A code equal to next is only valid after a previous code; anything above next stops
			// decoding.
			if (code == clear + 1 || code > next || (code == next && old == -1))
				return; // end code or broken data

			int sp = 0;
			int c = code;
			// A code not yet in the table stands for old's string followed by that string's first
			// byte.
			if (code == next) {
				stack[sp++] = (byte) first;
				c = old;
			}
			// Walks the chain back to a root code (below clear), pushing the bytes in reverse
			// order.
			while (c > clear) {
				stack[sp++] = suffix[c];
				c = prefix[c];
			}
			first = suffix[c] & 0xFF;
			stack[sp++] = (byte) first;
			// The table stops growing at 4096 entries, and codes stay at 12 bits until a clear
			// code.
			if (old != -1 && next < 4096) {
				prefix[next] = (short) old;
				suffix[next] = (byte) first;
				next++;
				// Widens the code once next reaches the current code space: at 9 bits this happens
				// when next is 512.
				if (next == (1 << codeSize) && codeSize < 12)
					codeSize++;
			}
			old = code;

			// Pixels past the last row are dropped.
			while (sp > 0 && y < h) {
				ByteArrayIO.write(out, stack[--sp] & 0xFF, bits);
				if (++x == w) {
					x = 0;
					page.setLastDecodedRow(y);
					if (interlaced) {
						// passes start at rows 0, 4, 2, 1 and step 8, 8, 4, 2
						y += pass == 0 ? 8 : 2 * GIFPage.INTERLACE_START_ROWS[pass];
						// Moves to the start row of the next pass that begins inside the image:
						// for h = 3, pass 1 (row 4) is passed over and pass 2 starts at row 2. The
						// table must end with -1.
						while (y >= h && GIFPage.INTERLACE_START_ROWS[++pass] != -1)
							y = GIFPage.INTERLACE_START_ROWS[pass];
					} else {
						y++;
					}
					if (y < h)
						out = new ByteArray(page.rows[y]);
				}
			}
		}
	}
}
