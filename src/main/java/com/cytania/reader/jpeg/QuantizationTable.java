package com.cytania.reader.jpeg;

import java.io.DataOutput;
import java.io.IOException;

/**
 * A DQT table: precision Pq (0: 8 bit, 1: 16 bit), destination Tq and the 64 values in zigzag order.
 */
public class QuantizationTable {
	byte pq;
	/** Tq */
	public byte b;
	/** the values, in zigzag order */
	public int[] c;

	public QuantizationTable(byte Pq, byte Tq, int[] qnt) {
		pq = Pq;
		b = Tq;
		c = qnt;
	}

	public byte getPq() {
		return pq;
	}

	public byte getTq() {
		return b;
	}

	public int[] getQnt() {
		return c;
	}

	public void writeQT(DataOutput out) throws IOException {
		out.write(pq << 4 | b);
		for (int i = 0; i < c.length; i++) {
			if (pq == 0) {
				out.write(c[i]);
			} else {
				out.writeShort(c[i]);
			}
		}
	}
}
