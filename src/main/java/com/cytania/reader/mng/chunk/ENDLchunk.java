/*
 * Reads one nesting-level byte from the start of the payload and exposes it through getNestLevel.
 */
package com.cytania.reader.mng.chunk;

import com.cytania.reader.png.chunk.AbstractChunk;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

public class ENDLchunk extends AbstractChunk {

	public final static String NAME;
	public final static int TYPE;

	int nestLevel;

	public ENDLchunk(byte[] data) {
		super(TYPE, data);
	}

	public ENDLchunk(RandomAccessInput rai, long pos, int length) throws IOException {
		super(TYPE, rai, pos, length);
	}

	protected void init() {
		// The byte is not masked, so values 128 to 255 come out negative. An empty payload throws
		// ArrayIndexOutOfBoundsException, and any bytes after the first are ignored.
		nestLevel = data[0];
	}

	public int getNestLevel() {
		return nestLevel;
	}

	static {
		// decode the chunk name
		char[] chars = "".toCharArray();
		int length = chars.length;
		int key = 0;
		int idx = 0;
		for (; idx < length;) {
			switch (idx % 5) {
			case 0:
				key = 75;
				break;
			case 1:
				key = 53;
				break;
			case 2:
				key = 4;
				break;
			case 3:
				key = 9;
				break;
			default:
				key = 65;
			}
			chars[idx] = (char) (chars[idx] ^ key);
			if (++idx >= length) {
				break;
			}
		}
		NAME = new String(chars).intern();
		TYPE = name2int(NAME);
	}
}
