package com.cytania.reader.jpeg.enc;

import com.cytania.reader.jpeg.HuffmanTable;
import com.cytania.reader.marker.DHTMarker;
import com.cytania.reader.marker.SOFMarker;
import com.cytania.reader.marker.SOSMarker;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Huffman-codes the quantized coefficients of a DCTImage as one sequential scan (ITU T.81 F.1.2): byte stuffing,
 * 1-bits to fill the last byte, then EOI.
 */
class ScanEncoder {
	/** [class: 0 DC, 1 AC][table] */
	HuffmanTable[][] huffmanTables = new HuffmanTable[2][4];
	/** whether the tables were built from the image's statistics (makeStats) */
	boolean useStatistics;

	SOFMarker sof;
	SOSMarker sos;
	OutputStream out;

	int[] dcPredictors;
	int bitBuffer;
	int bitCount;

	/** the natural index (8 * v + u) of each zigzag position */
	static final int[] naturalOrder = new int[64];

	static {
		int v = 0, u = 0;
		for (int k = 0; k < 64; k++) {
			naturalOrder[k] = 8 * v + u;
			if ((u + v) % 2 == 0) {
				if (u == 7) {
					v++;
				} else if (v == 0) {
					u++;
				} else {
					u++;
					v--;
				}
			} else {
				if (v == 7) {
					u++;
				} else if (u == 0) {
					v++;
				} else {
					u--;
					v++;
				}
			}
		}
	}

	void putComponents(SOFMarker sof) {
		this.sof = sof;
	}

	void setSOS(SOSMarker sos) {
		this.sos = sos;
	}

	void putTables(DHTMarker dht) {
		for (int i = 0; i < dht.getTableCount(); i++) {
			HuffmanTable t = dht.getTable(i);
			huffmanTables[t.Tc][t.Th] = t;
		}
	}

	void setOutput(OutputStream out) {
		this.out = out;
	}

	/**
	 * Builds, from the symbol counts of the image, the tables the scan's components use.
	 */
	void makeStats(DCTImage image) throws IOException {
		byte[] td = sos.getTd();
		byte[] ta = sos.getTa();
		for (int i = 0; i < td.length; i++) {
			// New tables for the table numbers the scan names collect the symbol counts.
			huffmanTables[0][td[i]] = new HuffmanTable(0, td[i]);
			huffmanTables[1][ta[i]] = new HuffmanTable(1, ta[i]);
		}
		// While this is set, putSymbol only counts and putBits writes nothing, so this pass emits
		// no bytes.
		useStatistics = true;
		encodeBlocks(image);
		for (int c = 0; c < 2; c++) {
			for (int i = 0; i < 4; i++) {
				HuffmanTable t = huffmanTables[c][i];
				if (t != null) {
					t.generateOptimalTable();
					// Rebuilt from the generated BITS and HUFFVAL; encode() then codes with these
					// tables.
					huffmanTables[c][i] = new HuffmanTable(c, i, t.BITS, t.HUFFVAL);
				}
			}
		}
		useStatistics = false;
	}

	void encode(DCTImage image) throws IOException {
		encodeBlocks(image);
		// fill the last byte with 1-bits
		putBits(0x7f, 7);
		// Any bits still below eight are all padding 1-bits and are dropped.
		out.write(0xff);
		out.write(0xd9);
		out.flush();
	}

	private void encodeBlocks(DCTImage image) throws IOException {
		int[] nfPtr = sof.getNfPtr();
		byte[] td = sos.getTd();
		byte[] ta = sos.getTa();
		// Predictors and the bit buffer restart on every pass, so the counting pass and the
		// writing pass see the same differences.
		dcPredictors = new int[sof.getNf()];
		bitBuffer = 0;
		bitCount = 0;
		for (int y = 0; y < image.getImageHeight(); y++) {
			for (int x = 0; x < image.getImageWidth(); x++) {
				short[][][] mcu = image.getMcu(x, y);
				// td and ta are indexed by frame component, so the scan is taken to cover the
				// frame's components in frame order.
				for (int k = 0; k < nfPtr.length; k++) {
					int c = nfPtr[k];
					encodeBlock(mcu[k], c, huffmanTables[0][td[c]], huffmanTables[1][ta[c]]);
				}
			}
		}
	}

	private void encodeBlock(short[][] block, int component, HuffmanTable dc, HuffmanTable ac) throws IOException {
		int value = block[0][0];
		// DC is coded as the difference from the component's previous block: 52 after 50 gives 2.
		int diff = value - dcPredictors[component];
		dcPredictors[component] = value;
		putValue(dc, 0, diff);
		int run = 0;
		for (int k = 1; k < 64; k++) {
			int n = naturalOrder[k];
			int coefficient = block[n >> 3][n & 7];
			if (coefficient == 0) {
				run++;
				continue;
			}
			// Each 16 zeros before a nonzero coefficient become ZRL (0xF0). A run of 20 before 5
			// gives ZRL, then run 4 with size 3.
			while (run > 15) {
				putSymbol(ac, 0xf0);
				run -= 16;
			}
			putValue(ac, run, coefficient);
			run = 0;
		}
		// Trailing zeros become EOB (0x00). There is no EOB when coefficient 63 is nonzero.
		if (run > 0) {
			putSymbol(ac, 0);
		}
	}

	/**
	 * Codes the symbol (run, size of value), then the value's low bits (less one if negative).
	 */
	private void putValue(HuffmanTable t, int run, int value) throws IOException {
		// Size is the bit length of the magnitude: 5 has size 3. For -5, -6 is written, whose low
		// three bits are 010. A value of 0 has size 0 and adds no bits.
		int magnitude = value < 0 ? -value : value;
		int size = 0;
		while (magnitude > 0) {
			size++;
			magnitude >>= 1;
		}
		putSymbol(t, run << 4 | size);
		if (size > 0) {
			putBits(value < 0 ? value - 1 : value, size);
		}
	}

	private void putSymbol(HuffmanTable t, int symbol) throws IOException {
		if (useStatistics) {
			t.freq[symbol]++;
		} else {
			putBits(t.EHUFCO[symbol], t.EHUFSI[symbol]);
		}
	}

	private void putBits(int bits, int count) throws IOException {
		if (useStatistics) {
			return;
		}
		// Only the low bitCount bits matter, and the mask keeps the high bits of negative values
		// out. At most 7 bits are pending before this, so counts up to 24 fit.
		bitBuffer = bitBuffer << count | bits & ((1 << count) - 1);
		bitCount += count;
		while (bitCount >= 8) {
			bitCount -= 8;
			int b = bitBuffer >> bitCount & 0xff;
			out.write(b);
			// Byte stuffing: a 0 follows each 0xFF so that it is not read as a marker.
			if (b == 0xff) {
				out.write(0);
			}
		}
	}
}
