/*
 * Parses and writes a JPEG DHT (define Huffman table) segment that can hold several Huffman
 * tables. readMarker walks the payload and, for each table, reads the class/id byte, then calls
 * readTableData to fill the shared codeCounts and symbols buffers before wrapping them in a
 * HuffmanTable appended to tables. Tables can also come from the array constructor or addTable,
 * which keep length equal to 2 plus 17 bytes per table plus each table's own length. writeMarker0
 * emits the marker bytes, that length and every table in list order.
 */
package com.cytania.reader.marker;

import com.cytania.reader.jpeg.HuffmanTable;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.Sys;
import com.cytania.uio.io.IOutils;
import com.cytania.util.Vector;

import java.io.DataOutput;
import java.io.IOException;
import java.io.Writer;

public class DHTMarker extends Marker {
	
	public static final String NAME;
	
	/**
	 * Order of this list is the order tables were read or added, which is both the index used by
	 * getTable(int) and the order they are written.
	 */
	Vector tables = new Vector();
	/**
	 * Holds the most recently parsed table.
	 */
	private HuffmanTable table;
	
	/**
	 * Index 0 is unused; slots 1..16 hold the number of codes of each bit length, overwritten for
	 * every table read.
	 */
	int[] codeCounts = new int[17];
	/**
	 * Buffer for one table's symbols, reused by every table; readTableData rejects a table whose
	 * counts sum past its 256 slots.
	 */
	int[] symbols = new int[256];	
	
	/**
	 * Only stored and returned by the accessors; nothing in this class reads it.
	 */
	boolean afterSOF;

	private static String errorText;

	static {
		errorText = decode("");
		NAME = decode("");
	}

	// strings are stored XOR-scrambled with a 5 byte key
	private static String decode(String s) {
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 91;
					break;
				case 1:
					key = 79;
					break;
				case 2:
					key = 105;
					break;
				case 3:
					key = 28;
					break;
				default:
					key = 36;
					break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}

    public DHTMarker() throws IOException {
        // Starts with length 2, covering only the length field; addTable raises it as tables
        // arrive.
        super(0xc4, 0x2);
		tables = new Vector();
	}
	
	public DHTMarker(RandomAccessInput ro) throws IOException {
		this(ro, ro.getFilePointer());
	}
	
	public DHTMarker(HuffmanTable[] hts) {
		super(0xc4, 2 + tablesPayloadLength(hts));
		tables = new Vector();
		for (int i = 0; i < hts.length; i++) {
			tables.add(hts[i]);
		}
	}

	/**
	 * Each table costs 17 bytes (class/id byte plus 16 counts) plus its own length, e.g. tables of
	 * length 12 and 162 give 34 + 174 = 208.
	 */
	static int tablesPayloadLength(HuffmanTable[] hts) {
		int l = 17 * hts.length;
		for (int i = 0; i < hts.length; i++) {
			l += hts[i].length;
		}
		return l;
	}
	
	/**
	 * Same sum as tablesPayloadLength but over the live Vector, so addTable can recompute after
	 * each insert.
	 */
	static int vectorPayloadLength(Vector v) {
		int l = 17 * v.size();
		for (int i = 0; i < v.size(); i++) {
			HuffmanTable ht = (HuffmanTable) v.elementAt(i);
			l += ht.length;
		}
		return l;
	}
	
	public DHTMarker(RandomAccessInput ro, long offset) throws IOException {
		super(ro, offset);
	}
	
	public void readMarker() throws IOException {
		// Skips the 0xFF byte, the marker code and the 2-byte length, assuming offset points at
		// the 0xFF.
		ro.seek(offset + 4);
		// Starts at 2 because length counts its own two bytes; e.g. length 31 with one 12-symbol
		// table ends after 2 + 29 = 31.
		int dataReaded = 2;
		for (;dataReaded < length; ) {
			int tmp = ro.read();
			// Upper nibble is the table class, lower nibble the table id.
			byte tc = (byte) ((tmp >> 4) & 0xf);
			byte th = (byte) (tmp & 0xf);
			dataReaded += readTableData();
			// Built from the shared buffers, which the next iteration overwrites.
			table = new HuffmanTable(tc, th, codeCounts, symbols);
			tables.add(table);
		}		
	}

	public String getName() {
		return NAME;
	}
	
	public HuffmanTable getTable(int index) {
		return (HuffmanTable) tables.elementAt(index);
	}
	
	/**
	 * Returns the first table matching both class and id, or null when none does.
	 */
	public HuffmanTable getTable(int tc, int th) {
		for (int i = 0; i < tables.size(); i++) {
			HuffmanTable ht = (HuffmanTable) tables.elementAt(i);
			if(ht.Tc == tc && ht.Th == th) {
				return ht;
			}
		}
		return null;
	}
	
	public void addTable(HuffmanTable ht) {
		tables.add(ht);
		// Recomputed from every table so writeMarker0 writes a length consistent with the tables
		// it emits.
		length = 2 + vectorPayloadLength(tables);
	}
	
	public int getTableCount() {
		return tables.size();
	}
	
	protected void writeMarker0(DataOutput out) throws IOException {
		out.write(0xff);
		out.write(0xc4);
		out.writeShort(length);
		for (int i = 0; i < tables.size(); i++) {
			HuffmanTable t = (HuffmanTable) tables.elementAt(i);
			t.writeTable(out);
		}
	}
	
	/**
	 * Returns the bytes one table occupies including the class/id byte the caller already read,
	 * e.g. counts summing to 12 give 17 + 12 = 29.
	 */
	final int readTableData() throws IOException {
		int i;
		for (i = 1; i < codeCounts.length; i++) {
			codeCounts[i] = ro.read();
		}
		int symbolCount = 0;
		for (i = 1; i <= 16; i++) {
			symbolCount += codeCounts[i];
		}
		// Sixteen counts of up to 255 each could sum to 4080, more than the buffer holds.
		if (symbolCount > symbols.length) {
			throw new IOException("Invalid DHT symbol count: " + symbolCount); //$NON-NLS-1$
		}
		for (i = 0; i < symbolCount; i++) {
			symbols[i] = ro.read();
		}
		return 17 + symbolCount;
	}
	
	/**
	 * Writes the title, then each value masked to its low byte as an 8-digit binary string on its
	 * own line; a write failure prints errorText instead of propagating.
	 */
	public static void printArray(int[] ar, int start, int length, Writer out, String title) {
		try {
			out.write(title);
			out.write("\n"); //$NON-NLS-1$
			for (int i = 0; i < Math.min(length, ar.length); i++) {
				int v = ar[i + start] & 0xff;
				out.write(IOutils.toBinaryString(v, 8) + " "); //$NON-NLS-1$
				out.write("\n"); //$NON-NLS-1$
			}
			out.write("\n"); //$NON-NLS-1$
		} catch (IOException e) {
			Sys.out.print(errorText);
		}
	}

	public boolean isAfterSOF() {
		return afterSOF;
	}

	public void setAfterSOF(boolean afterSOF) {
		this.afterSOF = afterSOF;
	}

	/**
	 * Prints this marker's toString output.
	 */
	protected void debug2() {
		System.out.println(this);
	}
}
