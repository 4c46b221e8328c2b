/*
 * Parses a chunk payload into a list of SequenceEntry records. The payload is a four-byte chunk
 * name, one polarity byte, then keywords separated by null bytes. Each entry gets the same name
 * and polarity and holds one keyword. The index-based getters read that list, so an index must lie
 * from 0 to getSequenceCount() minus one.
 */
package com.cytania.reader.mng.chunk;

import com.cytania.reader.png.chunk.AbstractChunk;
import com.cytania.uio.RandomAccessInput;
import com.cytania.util.Vector;

import java.io.IOException;

public class DBYKchunk extends AbstractChunk {
	public final static String NAME;
	public final static int TYPE;

	/**
	 * These are the values getPolarity may hold, but init stores the raw byte, so other values
	 * pass through unchanged.
	 */
	public final static int POLARITY_ONLY = 0;
	public final static int POLARITY_ALL_BUT = 1;


	/**
	 * Holds SequenceEntry objects in payload order; it stays empty when the payload ends right
	 * after the polarity byte.
	 */
	Vector sequences = new Vector();

	public DBYKchunk(byte[] data) {
		super(TYPE, data);
	}

	public DBYKchunk(RandomAccessInput rai, long pos, int length) throws IOException {
		super(TYPE, rai, pos, length);
	}

	public int getSequenceCount() {
		return sequences.size();
	}

	public byte[] getName(int idx) {
		return ((SequenceEntry) sequences.elementAt(idx)).name;
	}

	public int getPolarity(int idx) {
		return ((SequenceEntry) sequences.elementAt(idx)).polarity;
	}

	public String getKeyword(int idx) {
		return ((SequenceEntry) sequences.elementAt(idx)).keyword;
	}

	protected void init() {
		int p = 0;
		// one chunk name and polarity, then its keywords separated by nulls
		byte[] name = new byte[4];
		for (int i = 0; i < name.length; i++) {
			name[i] = data[p++];
		}
		// The polarity byte is not masked, so byte values 128 to 255 come out negative.
		int polarity = data[p++];
		while (p < data.length) {
			SequenceEntry sequence = new SequenceEntry();
			sequences.add(sequence);
			// Every entry points at the same name array, so changing the bytes returned by getName
			// for one index changes them for all indices.
			sequence.name = name;
			sequence.polarity = polarity;
			// read the keyword
			int start = p;
			// A keyword ends at a null or at the end of data; for example, keyword bytes a b 0 0 c
			// give "ab", "" and "c". The String uses the platform default charset.
			while (p < data.length && data[p] != '\0') {
				p++;
			}
			sequence.keyword = new String(data, start, p - start);
			if (p < data.length && data[p] == '\0') {
				p++;
			}
		}
	}

	static {
		// decode the chunk name
		char[] chars = "".toCharArray();
		int length = chars.length;
		int key = 0;
		int idx = 0;
		for (; idx < length;) {
			// The key repeats with the index modulo 5, so positions 0 and 5 use the same key.
			switch (idx % 5) {
			case 0:
				key = 2;
				break;
			case 1:
				key = 61;
				break;
			case 2:
				key = 46;
				break;
			case 3:
				key = 86;
				break;
			default:
				key = 23;
			}
			chars[idx] = (char) (chars[idx] ^ key);
			if (++idx >= length) {
				break;
			}
		}
		NAME = new String(chars).intern();
		// TYPE is computed from NAME by name2int, and both constructors pass it to the superclass.
		TYPE = name2int(NAME);
	}
}
