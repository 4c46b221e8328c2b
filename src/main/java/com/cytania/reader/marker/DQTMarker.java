/*
 * Parses and writes a JPEG DQT segment of 64-entry quantization tables, 8-bit entries when
 * precision pq is 0 and 16-bit otherwise. readMarker reads tables from ro's current position until
 * fewer than 65 payload bytes remain. The array constructor derives length from each table's
 * precision, and writeMarker0 emits the marker, that length and every table through writeQT.
 */
package com.cytania.reader.marker;

import com.cytania.reader.jpeg.QuantizationTable;
import com.cytania.uio.RandomAccessInput;
import com.cytania.util.Vector;

import java.io.DataOutput;
import java.io.IOException;

public class DQTMarker extends Marker {
	public static final String NAME;

    Vector tables = new Vector(1);

	private static String valueSeparator;

	static {
		valueSeparator = decode("");
		NAME = decode("");
	}

	// strings are stored XOR-scrambled with a 5 byte key
	private static String decode(String s) {
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 37;
					break;
				case 1:
					key = 21;
					break;
				case 2:
					key = 81;
					break;
				case 3:
					key = 85;
					break;
				default:
					key = 103;
					break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}

    public DQTMarker(QuantizationTable[] qts) {
		super(0xdb, payloadLength(qts));
		for (int i = 0; i < qts.length; i++) {
			tables.add(qts[i]);
		}
	}

	/**
	 * Includes the 2-byte length field; each table adds one id byte plus 64 * (pq + 1) value
	 * bytes, so one 8-bit and one 16-bit table give 2 + 65 + 129 = 196.
	 */
	static int payloadLength(QuantizationTable[] qts) {
		int len = 2;
		for (int i = 0; i < qts.length; i++) {
			len += 1 + 64 * (qts[i].getPq() + 1);
		}
		return len;
	}

    public DQTMarker(RandomAccessInput ro) throws IOException {
		super(ro);
	}

    public DQTMarker(RandomAccessInput ro, long offset) throws IOException {
		super(ro, offset);
	}

	public void readMarker() throws IOException {
		// Payload bytes remaining after the length field.
		int left = length - 2;
		while (left >= 65) {		//65 - table length when pq = 0, 129 otherwise
			byte tmpByte = (byte) ro.read();
			byte tq = (byte) (tmpByte & 0xf);
			// Upper nibble is precision, lower nibble the table id.
			byte pq = (byte) (tmpByte >> 4);
			int[] qnt = new int[64];
			if(pq == 0) {
				for (int j = 0; j < qnt.length; j++) {
					qnt[j] = ro.readUnsignedByte();
				}
			} else {
				for (int j = 0; j < qnt.length; j++) {
					qnt[j] = ro.readShort();
				}
			}
			QuantizationTable t = new QuantizationTable(pq, tq, qnt);
			tables.add(t);
			// Subtracts the bytes just consumed so the loop ends when no full table remains.
			left -= pq == 0 ? 65 : 129;
		}
	}

	public String getName() {
		return NAME;
	}

	public QuantizationTable getTable(int index) {
        return (QuantizationTable) tables.elementAt(index);
	}

	public int getTableCount() {
		return tables.size();
	}

	protected void writeMarker0(DataOutput out) throws IOException {
		out.write(0xff);
		out.write(0xdb);
		out.writeShort(length);
		for (int i = 0; i < tables.size(); i++) {
            QuantizationTable t = (QuantizationTable) tables.elementAt(i);
			t.writeQT(out);
		}
	}	

	/**
	 * Prints each table's id on one line, then its 64 values joined by valueSeparator.
	 */
	protected void debug2() {
		for (int i = 0; i < tables.size(); i++) {
			QuantizationTable t = getTable(i);
			System.out.println(t.getTq());		//table id
			int[] qnt = t.getQnt();
			for (int j = 0; j < qnt.length; j++) {
				int v = qnt[j];
				System.out.print(v);
				System.out.print(valueSeparator);
			}
			System.out.println(""); //$NON-NLS-1$			
		}
	}
}
