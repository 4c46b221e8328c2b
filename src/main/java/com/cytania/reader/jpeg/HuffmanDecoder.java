/*
 * Decodes the Huffman-coded data of one JPEG block at a time and turns it into an 8x8 array of
 * coefficients. Setup comes first: a source is set, then the DHT and DQT tables are stored.
 * resetDecoder is then called at each point where decoding must start afresh, and after that
 * decodeBlock is called once per block. decodeBlock reads bits through readBits and maps them to
 * symbols with decodeSymbol. It rebuilds the DC value from a running predictor for each component
 * and expands AC run/size symbols into the shared coefficients array, which is kept in zigzag
 * order. Finally it scales each coefficient by its quantization table entry, or just copies it,
 * into row/column positions through zigzagPositions.
 */
package com.cytania.reader.jpeg;

import com.cytania.reader.marker.DHTMarker;
import com.cytania.reader.marker.DQTMarker;
import com.cytania.uio.ByteArray;
import com.cytania.uio.ByteArrayIO;
import com.cytania.uio.RandomAccessInput;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Huffman decoder for JPEG entropy-coded data.
 */
public class HuffmanDecoder {
	/**
	 * Bits read from the source but not yet used sit in the low bitCount bits of this value;
	 * higher bits are stale.
	 */
	private int bitBuffer;
	private int bitCount;
	private int component;
	/**
	 * Running DC value for each component index, so component must be below 12.
	 */
	private final int[] dcPredictors = new int[12];
	/**
	 * Coefficients of the current block in zigzag order; index 0 is DC.
	 */
	private final int[] coefficients = new int[64];
	private int acTableIndex;
	protected int htDCptr;
	private int quantTableIndex;
	boolean progressive;
	int successive;
	/**
	 * there are 4 DC tables and 4 AC tables
	 */
	final HuffmanTable[][] huffmanTables = new HuffmanTable[2][4];
	/**
	 * 4 quantization tables
	 */
	final QuantizationTable[] quantTables = new QuantizationTable[4];
	protected static final int DC = 0;
	private final int firstCoefficient = 1;
	private final int lastCoefficient = 63;
	/**
	 * Maps zigzag index to {row, column}, for example index 2 maps to row 1, column 0.
	 */
	private static final byte[][] zigzagPositions = {
		{ 0, 0 }, { 0, 1 }, { 1, 0 }, { 2, 0 },
		{ 1, 1 }, { 0, 2 }, { 0, 3 }, { 1, 2 },
		{ 2, 1 }, { 3, 0 }, { 4, 0 }, { 3, 1 },
		{ 2, 2 }, { 1, 3 }, { 0, 4 }, { 0, 5 },
		{ 1, 4 }, { 2, 3 }, { 3, 2 }, { 4, 1 },
		{ 5, 0 }, { 6, 0 }, { 5, 1 }, { 4, 2 },
		{ 3, 3 }, { 2, 4 }, { 1, 5 }, { 0, 6 },
		{ 0, 7 }, { 1, 6 }, { 2, 5 }, { 3, 4 },
		{ 4, 3 }, { 5, 2 }, { 6, 1 }, { 7, 0 },
		{ 7, 1 }, { 6, 2 }, { 5, 3 }, { 4, 4 },
		{ 3, 5 }, { 2, 6 }, { 1, 7 }, { 2, 7 },
		{ 3, 6 }, { 4, 5 }, { 5, 4 }, { 6, 3 },
		{ 7, 2 }, { 7, 3 }, { 6, 4 }, { 5, 5 },
		{ 4, 6 }, { 3, 7 }, { 4, 7 }, { 5, 6 },
		{ 6, 5 }, { 7, 4 }, { 7, 5 }, { 6, 6 },
		{ 5, 7 }, { 6, 7 }, { 7, 6 }, { 7, 7 }
	};
	ByteReader source;
	boolean sequential = true;
	boolean reserved;
	boolean dequantize = true;
	/**
	 * Maps raster index (row*8+column) to zigzag index; for example entry 8 (row 1, column 0)
	 * holds 2, which matches zigzagPositions[2].
	 */
	static int[] zigzag = {
		0, 1, 5, 6, 14, 15, 27, 28,
		2, 4, 7, 13, 16, 26, 29, 42,
		3, 8, 12, 17, 25, 30, 41, 43,
		9, 11, 18, 24, 31, 40, 44, 53,
		10, 19, 23, 32, 39, 45, 52, 54,
		20, 22, 33, 38, 46, 51, 55, 60,
		21, 34, 37, 47, 50, 56, 59, 61,
		35, 36, 48, 49, 57, 58, 62, 63
	};
	int lastByte;
	byte[] buffer = new byte[10];
	ByteArray byteBuffer = new ByteArray(buffer);
	int[] scratchA = new int[50];
	int[] scratchB = new int[50];

	public void setSource(RandomAccessInput in) {
		source = new RandomAccessByteReader(this, in);
	}

	public void setSource(InputStream in) {
		source = new StreamByteReader(this, in);
	}

	/**
	 * A table whose Tc/Th matches one already stored replaces it.
	 */
	public void putTables(DHTMarker dht) {
		for (int i = 0, length = dht.getTableCount(); i < length; i++) {
			HuffmanTable t = dht.getTable(i);
			huffmanTables[t.Tc][t.Th] = t;
		}
	}

	public void putTables(DQTMarker dqt) {
		for (int i = 0, length = dqt.getTableCount(); i < length; i++) {
			QuantizationTable t = dqt.getTable(i);
			quantTables[t.tq] = t;
		}
	}

	/**
	 * Clearing bitCount drops any leftover bits, so the next read starts at a fresh byte. Zeroing
	 * the predictors makes the next DC difference count from 0, as JPEG requires at the start of a
	 * scan or restart interval.
	 */
	public void resetDecoder() {
		bitBuffer = 0;
		bitCount = 0;
		ByteArrayIO.seek(byteBuffer, 0, 0);
		for (int i = 0; i < dcPredictors.length; i++)
			dcPredictors[i] = 0;
	}

	/**
	 * In the non-progressive case a DC value is decoded and then the ACs. In the progressive case
	 * successive 0 decodes only the DC and leaves coefficients 1 to 63 as the previous call left
	 * them. If decoding throws, the exception is caught and the block is still filled from
	 * whatever coefficients hold.
	 */
	public short[][] decodeBlock(short[][] block, int acIndex, int dc, int quant, int componentIndex) {
		acTableIndex = acIndex;
		htDCptr = dc;
		quantTableIndex = quant;
		component = componentIndex;
		int[] codeLength = new int[1];

		try {
			if (progressive == false) {
				decodeDCs(codeLength);
				if (sequential) {
					decodeAC(codeLength);
				} else {
					decodeACRefine(codeLength);
				}
			} else {
				if (successive == 0) {
					decodeDCs(codeLength);
				} else if (sequential) {
					decodeAC(codeLength);
				} else {
					decodeACRefine(codeLength);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable t) {
			// nop
		}
		if (dequantize) {
			return dequantizeBlock(block);
		} else {
			return copyCoefficients(block);
		}
	}

	/**
	 * Same dispatch as the short version, but writes float values and ignores exceptions without
	 * printing them.
	 */
	public float[][] decodeBlock(float[][] block, int acIndex, int dc, int quant, int componentIndex) {
		acTableIndex = acIndex;
		htDCptr = dc;
		quantTableIndex = quant;
		component = componentIndex;
		int[] codeLength = new int[1];

		try {
			if (progressive == false) {
				decodeDCs(codeLength);
				if (sequential) {
					decodeAC(codeLength);
				} else {
					decodeACRefine(codeLength);
				}
			} else {
				if (successive == 0) {
					decodeDCs(codeLength);
				} else if (sequential) {
					decodeAC(codeLength);
				} else {
					decodeACRefine(codeLength);
				}
			}
		} catch (IOException e) {
			// nop
		} catch (Throwable t) {
			// nop
		}
		if (dequantize) {
			return dequantizeBlockFloat(block);
		} else {
			return copyCoefficientsFloat(block);
		}
	}

	private short[][] copyCoefficients(short[][] block) {
		for (int i = 0; i < 64; i++) {
			block[zigzagPositions[i][0]][zigzagPositions[i][1]] = (short) (coefficients[i]);
		}
		return block;
	}

	private float[][] copyCoefficientsFloat(float[][] block) {
		for (int i = 0; i < 64; i++) {
			block[zigzagPositions[i][0]][zigzagPositions[i][1]] = coefficients[i];
		}
		return block;
	}

	/**
	 * Dequantize the values of the specified 8x8 array with the given
	 * quantization table, writing the results to <code>dataBlock</code>.
	 */
	public void dequantize(short[][] block, short[][] dataBlock,
			int quantTableIndex) {
		int index = 0;
		for (int y = 0; y < block.length; y++) {
			for (int x = 0; x < block[y].length; x++) {
				dataBlock[y][x] = (short) (block[y][x] *
						quantTables[quantTableIndex].qnt[zigzag[index++]]);
			}
		}
	}

	/**
	 * Dequantize the block
	 */
	short[][] dequantizeBlock(short[][] block) {
		int[] quant = quantTables[quantTableIndex].qnt;
		for (int i = 0; i < 64; i++) {
			block[zigzagPositions[i][0]][zigzagPositions[i][1]] =
					(short) (coefficients[i] * quant[i]);
		}
		return block;
	}

	float[][] dequantizeBlockFloat(float[][] block) {
		int[] quant = quantTables[quantTableIndex].qnt;
		for (int i = 0; i < 64; i++) {
			block[zigzagPositions[i][0]][zigzagPositions[i][1]] =
					coefficients[i] * quant[i];
		}
		return block;
	}

	/**
	 * Extend the sign bits of an integer received from the stream.
	 * 
	 * @param num
	 *          specifies the integer to sign-extend.
	 * @param numBits
	 *          specifies the most-significant bit of <code> num</code> that
	 *          has meaning as a positive value; ie. the number of bits
	 *          sent from the compressor.
	 */
	static final int extendSign(int num, int numBits) {
		// Values whose top bit is clear stand for negatives. For numBits 3, num 2 becomes 2 - 8 +
		// 1 = -5, while num 5 stays 5. With numBits 0 the shift yields Integer.MIN_VALUE, so num
		// is returned unchanged.
		if (num < (1 << (numBits - 1))) {
			num += (-1 << numBits) + 1;
		}
		return num;
	}

	/**
	 * The decoded value is a difference from the last DC of the same component. For example,
	 * predictor 100 and difference -5 give 95, which becomes the new predictor.
	 */
	protected void decodeDCs(int[] codeLength) throws IOException {
		int decodedValue = decodeDCValue(codeLength);
		coefficients[0] = (short) (dcPredictors[component] + decodedValue);
		dcPredictors[component] = coefficients[0];
	}

	protected int decodeDCValue(int[] codeLength) throws IOException {
		// using: huffmanTables[Tc][TH], where Tc is always DC,
		// and Th is given by the SOS marker's Header

		int numBits = decodeSymbol(huffmanTables[DC][htDCptr],
				codeLength);
		return extendSign(readBits(numBits), numBits);
	}

	private void decodeAC(int[] codeLength) throws IOException {
		// Clears the ACs first, because only nonzero entries are written below and skipped
		// positions must read as 0.
		for (int i = this.firstCoefficient; i < 64; i++) {
			coefficients[i] = 0;
		}
		decodeACs0(huffmanTables[1][acTableIndex], codeLength,
				coefficients, firstCoefficient, lastCoefficient);
	}

	/**
	 * Each symbol's high nibble is a run of zeros to skip and its low nibble is how many magnitude
	 * bits follow. Symbol 0x32 skips 3 positions and then reads 2 bits. 0xF0 skips 16 zeros, and
	 * any other symbol with a low nibble of 0 ends the block.
	 */
	protected void decodeACs0(HuffmanTable acTable, int[] codeLength,
			int[] target, int firstCoefficient, int lastCoefficient) throws IOException {
		for (int i = firstCoefficient; true;) {
			codeLength[0] = 1;
			int zeroRunLength_numBits = decodeSymbol(acTable, codeLength);
			if (zeroRunLength_numBits == 240) {
				i += 16;
				if (i > lastCoefficient) {
					throw new IOException("AC coefficient index out of range: " + i);
				}
				continue;
			}
			int numBits = zeroRunLength_numBits & 0x000f;
			// end of block
			if (numBits == 0) {
				return;
			}
			i += (zeroRunLength_numBits >> 4);
			if (i > lastCoefficient || i >= target.length) {
				throw new IOException("AC coefficient index out of range: " + i);
			}
			target[i] = extendSign(readBits(numBits), numBits);
			// Stops after the coefficient at lastCoefficient, because no end-of-block symbol
			// follows a filled final position.
			if (i++ == lastCoefficient) {
				return;
			}
		}
	}

	/**
	 * decode first ac coefficients of scan and write positions of decoded values
	 * except EOB (end of block) to the <code> acCoefPositions</code>
	 */
	int decodeACFirst(HuffmanTable acTable, int[] codeLength,
			int[] acCoef, int[] acCoefPositions, int[] rsCodes) {
		int cnt_r = 0;
		int k = 0;
		try {
			while (true) {
				codeLength[0] = 1;
				int code = readHuffmanCode(acTable, codeLength);// r/s
				rsCodes[cnt_r] = code;
				// Same code-to-symbol lookup as decodeSymbol, done inline so the raw code can be
				// kept in rsCodes.
				code = acTable.HUFFVAL[acTable.VALPTR[codeLength[0]] + code - (acTable.MINCODE[codeLength[0]])];
				k += codeLength[0];

				int n;
				if (code == 0xf0) {
					n = cnt_r + 16;
					if (n > lastCoefficient + 1 || n > acCoefPositions.length) {
						break;
					}
					while (cnt_r < n) {
						acCoefPositions[cnt_r] = k;
						cnt_r++;
					}
					continue;
				} else {
					n = code & 0xf;
				}

				// if s = 0, this is EOB marker
				if (n == 0) {
					while (cnt_r < lastCoefficient + 1 && cnt_r < acCoefPositions.length) {
						acCoefPositions[cnt_r] = k;
						cnt_r++;
					}
					return lastCoefficient;// EOB
				}

				// skip r zero coefficients
				int r = cnt_r + (code >> 4);
				if (r > lastCoefficient || r >= acCoefPositions.length || r >= acCoef.length) {
					break;
				}
				while (cnt_r < r) {
					acCoefPositions[cnt_r] = k;
					cnt_r++;
				}
				cnt_r = r;
				k += n;

				// if s > 0
				acCoefPositions[cnt_r] = k;
				int bits = readBits(n);
				acCoef[cnt_r++] = extendSign(bits, n);

			}
		} catch (Throwable t) {
			// nop
		}
		return cnt_r;
	}

	/**
	 * Walks the same run/size symbols as decodeACs0, starting at coefficient 1. It stops at end of
	 * block or once lastCoefficient is written, and throws if a run goes past 63.
	 */
	private void decodeACRefine(int[] codeLength) throws IOException {

		for (int i = this.firstCoefficient; i < 64; i++) {
			coefficients[i] = 0;
		}
		int k = 1;
		HuffmanTable acTable = huffmanTables[1][acTableIndex];

		while (true) {
			int zeroRunLength_numBits = decodeSymbol(acTable, codeLength);

			if (zeroRunLength_numBits == 240) {
				k += 16;
				if (k > lastCoefficient) {
					throw new IOException("AC coefficient index out of range: " + k);
				}
				continue;

			}

			int numBits = zeroRunLength_numBits & 0x000f;
			// zero run length
			int r;
			if (numBits == 0) {
				// e.o.b
				return;

			} else {
				r = zeroRunLength_numBits >> 4;
			}
			k += r;
			if (k > lastCoefficient) {
				throw new IOException("AC coefficient index out of range: " + k);
			}

			coefficients[k] = extendSign(readBits(numBits), numBits);
			if (k == lastCoefficient) {
				break;
			}

			k++;
		}
	}

	/**
	 * The code found by readHuffmanCode and its length give the index into HUFFVAL: VALPTR[len] +
	 * code - MINCODE[len], which is the code's rank among codes of that length.
	 */
	int decodeSymbol(HuffmanTable table, int[] codeLength) throws IOException {
		codeLength[0] = 1;
		int code = readHuffmanCode(table, codeLength);
		return table.HUFFVAL[table.VALPTR[codeLength[0]] + code - table.MINCODE[codeLength[0]]];
	}

	/**
	 * Reads one bit at a time and grows the code while it is still larger than MAXCODE for its
	 * length. codeLength[0] must be 1 on entry and ends as the final length.
	 */
	int readHuffmanCode(HuffmanTable huffmanTable, int[] codeLength) throws
			IOException {
		int code = readBits(1);
		for (int i = huffmanTable.MAXCODE[codeLength[0]]; code > i;) {
			code = code << 1;
			int bit = readBits(1);
			code |= bit;
			codeLength[0] = codeLength[0] + 1;
			i = huffmanTable.MAXCODE[codeLength[0]];
		}
		return code;
	}

	/**
	 * Reading 0 bits returns 0 without touching the source. The loop appends whole bytes until
	 * enough bits are held, so c never exceeds numBits + 7.
	 */
	int readBits(int numBits) throws IOException {

		if (numBits == 0) {
			return 0;
		}
		int c = this.bitCount;
		int b = this.bitBuffer;
		while (c < numBits) {
			int i = source.read();
			if (i == -1) {
				throw new EOFException();
			}
			lastByte = i;
			b = b << 8 | (i & 0xff);
			c += 8;
		}
		// take the numBits oldest unread bits; the buffer itself keeps its raw content
		int value = (b << (32 - c)) >>> (32 - numBits);
		this.bitBuffer = b;
		this.bitCount = c - numBits;
		return value;
	}

	private static String debugPrefix;

	static {
		final char[] chars = "".toCharArray();

		for (int i = 0, limit = chars.length; i < limit; i++) {
			chars[i] ^= i % 5 == 0 ? 94 : i % 5 == 1 ? 99 : i % 5 == 2 ? 34 : i % 5 == 3 ? 14 : 86;
		}
		final String decoded = new String(chars).intern();

		debugPrefix = decoded;
	}

	/**
	 * Prints the Tc and Th index of every table slot, then that table's own debug output.
	 */
	public void debug() {
		for (int i = 0; i < huffmanTables.length; i++) {
			HuffmanTable[] tt = huffmanTables[i];
			for (int j = 0; j < tt.length; j++) {
				HuffmanTable t = tt[j];
				System.out.println(debugPrefix + i + " " + j);
				t.debug();
			}
		}
	}


}
