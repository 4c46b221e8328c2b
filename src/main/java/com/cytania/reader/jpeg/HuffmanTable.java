/*
 * Builds and holds one JPEG Huffman table, either from a list of code counts per length (BITS)
 * plus symbols (HUFFVAL), or from symbol counts gathered in freq via generateOptimalTable. The
 * array constructor turns counts into one code size per symbol, then into canonical codes, then
 * indexes those codes by symbol for encoding (EHUFCO, EHUFSI) and by length for decoding (MINCODE,
 * MAXCODE, VALPTR). These steps must run in that order, since each one reads the arrays the
 * previous one filled. writeTable writes out the class and index byte, sixteen counts and the
 * symbols. generateOptimalTable fills BITS, HUFFVAL and length but does not rebuild the codes.
 */
package com.cytania.reader.jpeg;

import java.io.DataOutput;
import java.io.IOException;

public class HuffmanTable {
	public int Tc;//table class : 0=DC, 1=AC
	public int Th;//table index
	/**
	 * BITS[i] counts the codes of length i; index 0 is not used as a length.
	 */
	public int BITS[] = new int[17];//n-bit codes (max 16bit)
	public int HUFFVAL[]= new int[256];
	public int VALPTR[] = new int[17];
	public int MINCODE[] = new int[17];
	/**
	 * A length with no codes gets MAXCODE -1 in generateDecodeTables.
	 */
	public int MAXCODE[] = new int[18];
	int [] huffsize = new int[257];
	int [] huffcode = new int[257];

	public int[] EHUFCO = new int[257];
	public int[] EHUFSI = new int[257];
	int lastIndex;
	public long[] freq = new long[257];
	int[] valueIndex = new int[256];
	int valueCount;

	public int length;

	ACTable acTable;
	public HuffmanTable(int Tc, int Th) {
		this.Tc = Tc;
		this.Th = Th;
	}

	public HuffmanTable(int Tc, int Th, int[] BITS, int[] HUFFVAL) {
		this.Tc = Tc;
		this.Th = Th;
		for (int i = 0; i < this.BITS.length; i++) {
			this.BITS[i] = BITS[i];
		}
		// Only the first sum-of-BITS entries of HUFFVAL are copied, and length takes that same
		// count.
		this.valueCount = countValues();
		for (int i = 0; i < valueCount; i++) {
			this.HUFFVAL[i] = HUFFVAL[i];
		}

		this.length = valueCount;
		generateCodeSizes();
		generateCodes();
		generateEncodeTables();
		generateDecodeTables();
	}

	//	writes the table
	public void writeTable(DataOutput out) throws IOException {
		// Tc goes in the high nibble and Th in the low nibble, so Tc=1 and Th=0 give 0x10.
		out.write((Tc << 4) & 0xf0 | (Th & 0xf));
		for (int i = 1; i < BITS.length; i++) {
			out.write(BITS[i]);
		}
		for (int i = 0; i < length; i++) {
			out.write(HUFFVAL[i]);
		}
	}

	/////////////////////////  JPEG SPEC ordered Huffman table methods ////////////

	final void generateCodeSizes() {
		// Repeats length i BITS[i] times; for example, BITS[2]=1 and BITS[3]=2 give huffsize
		// 2,3,3,0 with lastIndex 3. The trailing 0 is what ends generateCodes.
		int k = 0;
		int i = 1;
		int j = 1;

		do
		{
			while (j <= BITS[i])
			{
				huffsize[k++] = i;
				j++;
			}

			i++;
			j = 1;
		}
		while (i <= 16);

		huffsize[k] = 0;
		lastIndex = k;

	}

	/**
	 * Codes of one length are consecutive, and each step up in length shifts the next code left by
	 * one bit. For sizes 2,3,3 this gives 00, then 1 shifted to 010, then 011.
	 */
	final void generateCodes() {
		int k = 0;
		int code = 0;
		int si = huffsize[0];

		do {
			do {
				huffcode[k++] = code++;
			} while (huffsize[k] == si);

			if (huffsize[k] == 0) return;// end of the code size list

			do {
				code <<= 1;
				si += 1;
			} while (huffsize[k] != si);
		} while (true);

	}

	final void generateEncodeTables() {
		for (int k = 0; k < lastIndex; k++) {
			int value=HUFFVAL[k];
			EHUFCO[value] = huffcode[k];
			EHUFSI[value] = huffsize[k];
		}
	}

	/**
	 * j walks HUFFVAL order, so VALPTR[i] is the first symbol index of length i, and MINCODE and
	 * MAXCODE are that length's first and last code.
	 */
	final void generateDecodeTables() {
		int j = 0;
		for (int i = 1; i <= 16; i++) {
			if (BITS[i] == 0) {
				MAXCODE[i] = -1;
				continue;
			}
			VALPTR[i] = j;
			MINCODE[i] = huffcode[j];
			j = j + BITS[i] - 1;

			MAXCODE[i] = huffcode[j];
			j++;
		}
	}

	private int countValues() {
		int result = 0;
		for (int i = 1; i < BITS.length; i++) {
			result = result + BITS[i];
		}
		return result;
	}

	public void debug() {
		printArray(debugLabels[0], huffcode);
		printArray(debugLabels[5], MAXCODE);
		printArray(debugLabels[4], MINCODE);
		printArray(debugLabels[2], HUFFVAL);
		printArray(debugLabels[1], huffsize);
		printArray(debugLabels[3], VALPTR);
	}

	private static void printArray(String label, int[] array) {
		System.out.println(label);
		for (int i = 0; i < array.length; i++) {
			System.out.print(array[i]);
			System.out.print(" ");
		}
	}
	private static String[] debugLabels = new String[]{
	    decodeLabel(""),
	    decodeLabel(""),
	    decodeLabel(""),
	    decodeLabel(""),
	    decodeLabel(""),
	    decodeLabel(""),
	};

	// XOR-decodes a stored label with a 5-byte rolling key
	private static String decodeLabel(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 73;
					break;
				case 1:
					key = 61;
					break;
				case 2:
					key = 70;
					break;
				case 3:
					key = 85;
					break;
				default:
					key = 123;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Merges the two least frequent live symbols over and over, adding v2's count into v1 and
	 * lengthening every code in both chains linked through others.
	 */
	public void generateOptimalTable()
	{
		int[] bits = new int[33];
		int[] codesize = new int[257];
		int[] others = new int[257];
		for (int i = 0; i < 257; i++)
		{
			others[i] = -1;
		}
		// reserved symbol so that no code consists of all ones
		freq[256] = 1L;
		do {
			long c1 = 1000000000L;
			long c2 = 1000000000L;
			int v1 = -1;
			int v2 = -1;
			// find the two least frequent symbols still in use
			for (int i = 0; i <= 256; i++) {
				// Using <= means that ties choose the highest symbol index.
				if ((freq[i] > 0) && (freq[i] <= c1)) {
					c1 = freq[i];
					v1 = i;
				}
			}
			for (int i = 0; i <= 256; i++) {
				if ((freq[i] > 0) && (freq[i] <= c2) && (i != v1)) {
					c2 = freq[i];
					v2 = i;
				}
			}

			// Only one symbol still has a count, so the tree is complete.
			if (v2 < 0)
			{break;}

			freq[v1] += freq[v2];
			freq[v2] = 0L;

			codesize[v1] += 1;
			while (others[v1] != -1) {
				v1 = others[v1];
				codesize[v1] += 1;
			}
			// After the walk, v1 is the tail of its chain, so v2's chain is joined after it.
			others[v1] = v2;

			codesize[v2] += 1;
			while (others[v2] != -1) {
				v2 = others[v2];
				codesize[v2] += 1;
			}
		} while (true);

		for (int i = 0; i <= 256; i++) {
			if (codesize[i] > 0) {
				bits[codesize[i]] += 1;
			}
		}
		int n = 32;

		// limit code lengths to 16 bits
		while (n > 16) {
			// Drops two codes of length n and adds one at n-1, then splits the longest shorter
			// code at j into two at j+1, which keeps the code set complete.
			if (bits[n] > 0) {
				int j = n - 2;
				while (bits[j] == 0) {
					j--;
				}
				bits[n] = bits[n] - 2;
				bits[n - 1] += 1;
				bits[j + 1] += 2;
				bits[j] -= 1;
			} else {
				n--;
			}
		}
		// remove the code of the reserved symbol
		n = 32;
		while (true) {
			if (n <= 0) {
				bits[n]--;
				break;
			}
			if (bits[n] == 0) {
				n--;
			} else {
				bits[n]--;
				break;
			}
		}
		n = 0;
		// Copies the counts for lengths 0 to 16; any longer lengths were emptied above.
		for (int i = 0; i < BITS.length; i++) {
			BITS[i] = bits[i];
		}
		for (int i = 1; i <= 16; i++) {
			n += BITS[i];
		}
		length = n;
		n = 0;
		// sort symbols by code length
		for (int i = 1; i <= 32; i++) {
			for (int j = 0; j <= 255; j++) {
				if (codesize[j] == i) {
					HUFFVAL[n] = j;
					n++;
				}
			}
		}
	}
}
