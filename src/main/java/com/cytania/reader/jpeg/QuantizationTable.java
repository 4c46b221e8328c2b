package com.cytania.reader.jpeg;

import java.io.DataOutput;
import java.io.IOException;

/**
 * A DQT table: precision Pq (0: 8 bit, 1: 16 bit), destination Tq and the 64 values in zigzag order.
 */
public class QuantizationTable {
	byte pq;
	public byte tq;
	/** the values, in zigzag order */
	public int[] qnt;

	public QuantizationTable(byte Pq, byte Tq, int[] qnt) {
		pq = Pq;
		tq = Tq;
		this.qnt = qnt;
	}

	public byte getPq() {
		return pq;
	}

	public byte getTq() {
		return tq;
	}

	public int[] getQnt() {
		return qnt;
	}

	public void writeQT(DataOutput out) throws IOException {
		// Pq goes in the high nibble and Tq in the low nibble.
		out.write(pq << 4 | tq);
		for (int i = 0; i < qnt.length; i++) {
			// With Pq 0 each value is written as a single byte, so it must lie in 0..255.
			// Otherwise each is two bytes, high byte first.
			if (pq == 0) {
				out.write(qnt[i]);
			} else {
				out.writeShort(qnt[i]);
			}
		}
	}
}
