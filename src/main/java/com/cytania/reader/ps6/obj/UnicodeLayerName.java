/*
 * Reads a body holding a character count followed by that many characters. No writeBody override
 * exists, so writing falls back to the base class copying the raw body bytes.
 */
package com.cytania.reader.ps6.obj;

import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.ReadUtil;

import java.io.IOException;

public class UnicodeLayerName extends PsdObject {
	public static final String KEY = "".intern();

	int layerNameLength;
	String unicodeName;

	public UnicodeLayerName(RandomAccessInput input) throws IOException {
		super(input);
	}

	@Override
	protected void readBody() throws IOException {
		layerNameLength = ro.readInt();
		// The count may not exceed what fits after the 4-byte count at two bytes per character.
		// For example, a length of 20 allows at most 8.
		if (layerNameLength < 0 || layerNameLength > (length - 4) / 2) {
			throw new IOException("Invalid layer name length: " + layerNameLength);
		}
		char[] c = new char[layerNameLength];
		ReadUtil.readFully(ro, c);
		unicodeName = new String(c);
	}

	public int getLayerNameLength() {
		return layerNameLength;
	}

	public String getUnicodeLayerName() {
		return unicodeName;
	}
}
