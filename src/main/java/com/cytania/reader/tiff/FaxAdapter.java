package com.cytania.reader.tiff;

import com.cytania.reader.ImageInfo;
import com.cytania.uio.RandomAccessInput;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

/**
 * Decodes bilevel strips or tiles coded by ITU-T T.4 and T.6: compression 2 (modified Huffman, each row
 * starting on a byte), 3 (T.4: rows after an EOL, one- or, if T4Options bit 0, two-dimensional) and 4 (T.6,
 * two-dimensional). Rows cut short by the end of the data stay white.
 */
public class FaxAdapter extends UncompressedAdapter {
	/** run lengths 0..63, then 64..1728 (white) */
	static final String WHITE_CODES = "00110101 000111 0111 1000 1011 1100 1110 1111 10011 10100 00111 01000 001000 000011 110100 "
			+ "110101 101010 101011 0100111 0001100 0001000 0010111 0000011 0000100 0101000 0101011 0010011 0100100 0011000 "
			+ "00000010 00000011 00011010 00011011 00010010 00010011 00010100 00010101 00010110 00010111 00101000 00101001 "
			+ "00101010 00101011 00101100 00101101 00000100 00000101 00001010 00001011 01010010 01010011 01010100 01010101 "
			+ "00100100 00100101 01011000 01011001 01011010 01011011 01001010 01001011 00110010 00110011 00110100 "
			+ "11011 10010 010111 0110111 00110110 00110111 01100100 01100101 01101000 01100111 011001100 011001101 011010010 "
			+ "011010011 011010100 011010101 011010110 011010111 011011000 011011001 011011010 011011011 010011000 010011001 "
			+ "010011010 011000 010011011 ";
	/** run lengths 0..63, then 64..1728 (black) */
	static final String BLACK_CODES = "0000110111 010 11 10 011 0011 0010 00011 000101 000100 0000100 0000101 0000111 00000100 "
			+ "00000111 000011000 0000010111 0000011000 0000001000 00001100111 00001101000 00001101100 00000110111 00000101000 "
			+ "00000010111 00000011000 000011001010 000011001011 000011001100 000011001101 000001101000 000001101001 "
			+ "000001101010 000001101011 000011010010 000011010011 000011010100 000011010101 000011010110 000011010111 "
			+ "000001101100 000001101101 000011011010 000011011011 000001010100 000001010101 000001010110 000001010111 "
			+ "000001100100 000001100101 000001010010 000001010011 000000100100 000000110111 000000111000 000000100111 "
			+ "000000101000 000001011000 000001011001 000000101011 000000101100 000001011010 000001100110 000001100111 "
			+ "0000001111 000011001000 000011001001 000001011011 000000110011 000000110100 000000110101 0000001101100 "
			+ "0000001101101 0000001001010 0000001001011 0000001001100 0000001001101 0000001110010 0000001110011 "
			+ "0000001110100 0000001110101 0000001110110 0000001110111 0000001010010 0000001010011 0000001010100 "
			+ "0000001010101 0000001011010 0000001011011 0000001100100 0000001100101 ";
	/** run lengths 1792..2560, of both colours */
	static final String EXTENDED_CODES = "00000001000 00000001100 00000001101 000000010010 000000010011 000000010100 "
			+ "000000010101 000000010110 000000010111 000000011100 000000011101 000000011110 000000011111";
	/** two-dimensional modes: V0, VR1, VL1, horizontal, pass, VR2, VL2, VR3, VL3 */
	static final String MODE_CODES = "1 011 010 001 0001 000011 000010 0000011 0000010";
	/**
	 * Places in MODE_CODES: the fourth and fifth codes.
	 */
	static final int HORIZONTAL = 3;
	static final int PASS = 4;
	/**
	 * Offset of a1 from b1 for each mode. Horizontal and pass do not use it.
	 */
	static final int[] VERTICAL = { 0, 1, -1, 0, 0, 2, -2, 3, -3 };

	/**
	 * The 13 extended codes follow the 91 codes of each colour, so index 91 gives (91 - 63) * 64 =
	 * 1792.
	 */
	static final int[] WHITE = tree(WHITE_CODES + EXTENDED_CODES);
	static final int[] BLACK = tree(BLACK_CODES + EXTENDED_CODES);
	static final int[] MODES = tree(MODE_CODES);

	int compression;
	/** T4Options or T6Options */
	int options;
	byte[] data;
	/**
	 * Bit index into data, counting from the high bit of the first byte.
	 */
	int bitPos;

	public FaxAdapter(ImageInfo info, RandomAccessInput ro, ImageFileDirectory ifd, int byteOrder) {
		super(info, ro, ifd, byteOrder);
		compression = ifd.get.compression().value;
		options = ifd.get.getInt(compression == 4 ? IFDEntryMeta.T6_OPTIONS : IFDEntryMeta.T4_OPTIONS, 0);
	}

	/**
	 * @param codes codes separated by blanks, the i-th of value i, from the 65th on of value (i - 63) * 64
	 * @return a binary tree: entries 2n and 2n + 1 of node n hold the node of bit 0 and 1, or -(value + 1)
	 */
	static int[] tree(String codes) {
		// A code adds at most one node per bit, so twice the string length is room enough.
		int[] tree = new int[2 * codes.length()];
		String[] c = codes.split(" ");
		// Node 0 is the root, so 0 in a child entry means no code goes there.
		int nodes = 1;
		for (int i = 0; i < c.length; i++) {
			int node = 0;
			for (int j = 0; j < c[i].length() - 1; j++) {
				int k = 2 * node + c[i].charAt(j) - '0';
				if (tree[k] == 0) {
					tree[k] = nodes++;
				}
				node = tree[k];
			}
			// Stored as -(value + 1), so value 0 becomes -1 and differs from an empty 0.
			tree[2 * node + c[i].charAt(c[i].length() - 1) - '0'] = -((i < 64 ? i : (i - 63) * 64) + 1);
		}
		return tree;
	}

	int readBit() throws IOException {
		// The end of data throws EOFException; decode takes it as the end of the image.
		if (bitPos >= data.length * 8) {
			throw new EOFException();
		}
		int bit = data[bitPos >> 3] >> (7 - (bitPos & 7)) & 1;
		bitPos++;
		return bit;
	}

	int readCode(int[] tree) throws IOException {
		int node = 0;
		while (true) {
			int v = tree[2 * node + readBit()];
			if (v < 0) {
				return -v - 1;
			}
			if (v == 0) {
				// The bits form no code. The message is the bit position.
				throw new IOException(String.valueOf(bitPos));
			}
			node = v;
		}
	}

	int readRun(boolean white) throws IOException {
		int run = 0;
		int v;
		do {
			v = readCode(white ? WHITE : BLACK);
			run += v;
		} while (v >= 64);
		return run;
	}

	/**
	 * Reads the changing elements of a row coded one-dimensionally.
	 *
	 * @return the number of changes
	 */
	int decode1D(int[] cur, int w) throws IOException {
		// cur[n] is where the n-th run ends. Even n ends a white run.
		int n = 0;
		for (int a0 = 0; a0 < w; n++) {
			// Runs alternate, white first, so a row starting black begins with a white run of 0.
			a0 += readRun(n % 2 == 0);
			cur[n] = a0;
		}
		return n;
	}

	/**
	 * Reads the changing elements of a row coded two-dimensionally against the changes of the row above.
	 *
	 * @return the number of changes
	 */
	int decode2D(int[] ref, int[] cur, int w) throws IOException {
		int n = 0;
		int i = 0;
		boolean white = true;
		// a0 starts at -1, before the first pixel.
		for (int a0 = -1; a0 < w;) {
			// b1: the first change above, right of a0, to the colour opposite to a0's
			if (i > 0) {
				// After a left vertical mode, a0 can fall before the last b1, so the search steps
				// back one change.
				i--;
			}
			// Even entries are changes to black, odd ones to white. The w entries at the end stop
			// the search.
			while (ref[i] <= a0 || i % 2 != (white ? 0 : 1)) {
				i++;
			}
			int mode = readCode(MODES);
			if (mode == PASS) {
				// Pass: a0 moves under b2 and the colour stays.
				a0 = ref[i + 1];
			} else if (mode == HORIZONTAL) {
				// An a0 of -1 counts as 0 for the first run.
				int a1 = Math.max(a0, 0) + readRun(white);
				a0 = a1 + readRun(!white);
				cur[n++] = a1;
				cur[n++] = a0;
			} else {
				// a1 is b1 plus the mode's offset: VL2 gives b1 - 2.
				a0 = ref[i] + VERTICAL[mode];
				cur[n++] = a0;
				// The colour flips at a1, the new a0.
				white = !white;
			}
		}
		return n;
	}

	/**
	 * Decodes one strip or tile into size bytes of 1-bit rows.
	 */
	protected byte[] decode(byte[] data, int size) throws IOException {
		int w = chunkWidth;
		// Each row starts on a byte: width 1728 gives 216 bytes.
		int rowBytes = (w + 7) / 8;
		byte[] out = new byte[size];
		// black is 1 with WhiteIsZero, else 0
		byte white = (byte) (photometric == 0 ? 0 : 0xff);
		// Only changes are written, by flipping bits, so rows start all white.
		Arrays.fill(out, white);
		this.data = data;
		bitPos = 0;
		int[] ref = new int[w + 4];
		int[] cur = new int[w + 4];
		// The row above the first is all white: its first change is at w.
		ref[0] = ref[1] = ref[2] = w;
		try {
			// Whole rows only; bytes of a partial last row stay white.
			for (int r = 0; r < size / rowBytes; r++) {
				boolean twoD = compression == 4;
				if (compression == 3) {
					// EOL: 11 or more 0 bits (fill), then 1
					int p = bitPos;
					while (readBit() == 0) {
					}
					// Fewer than 12 bits, counting the 1, are no EOL, so they are read again as
					// data.
					if (bitPos - p < 12) {
						bitPos = p;
					}
					// With two-dimensional coding on, a tag bit follows: 1 for one-dimensional, 0
					// for two-dimensional.
					twoD = (options & 1) != 0 && readBit() == 0;
				}
				int n = twoD ? decode2D(ref, cur, w) : decode1D(cur, w);
				// Three w entries end the list, so the next row's decode2D finds b1 and b2 inside
				// it.
				cur[n] = cur[n + 1] = cur[n + 2] = w;
				// cur[k] to cur[k + 1] is a black run.
				for (int k = 0; k < n; k += 2) {
					// Clipped to w, since a run can go past the row.
					for (int x = cur[k], end = Math.min(cur[k + 1], w); x < end; x++) {
						// XOR turns the bit to black whichever value white has. Bits fill from the
						// high end.
						out[r * rowBytes + (x >> 3)] ^= 0x80 >> (x & 7);
					}
				}
				// This row is the reference for the next.
				int[] t = ref;
				ref = cur;
				cur = t;
				if (compression == 2) {
					// A modified Huffman row starts on a byte boundary: bit 13 moves to 16.
					bitPos = (bitPos + 7) & ~7;
				}
			}
		} catch (EOFException e) {
			// the data end early: the rest stays white
		}
		return out;
	}
}
