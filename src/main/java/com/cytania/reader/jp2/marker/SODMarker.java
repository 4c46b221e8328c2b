/*
 * Represents a marker that carries only its two-byte code 0xFF 0x93 and no length or payload. All
 * three constructors end with length zero, isEmpty reports true, and writeMarker0 writes just the
 * code.
 */
package com.cytania.reader.jp2.marker;

import com.cytania.reader.marker.Marker;
import com.cytania.uio.RandomAccessInput;

import java.io.DataOutput;
import java.io.IOException;

public class SODMarker extends Marker {

	public static final String NAME = decodeName("");

	// the stored name is XOR-ed character by character with a repeating five-value key
	private static String decodeName(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 6;
					break;
				case 1:
					key = 109;
					break;
				case 2:
					key = 115;
					break;
				case 3:
					key = 18;
					break;
				default:
					key = 38;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

public SODMarker() {
		super(147, 0);
	}

	public SODMarker(RandomAccessInput ro) throws IOException {
		super(ro);
		// This runs after super(ro), so any length the superclass constructor recorded is replaced
		// by zero.
		this.length = 0;
	}

	public SODMarker(RandomAccessInput ro, long offset) throws IOException {
		super(ro, offset);
		// Resetting after super(ro, offset) keeps the recorded length at zero, matching the
		// code-only bytes that writeMarker0 writes.
		this.length = 0;
	}

	protected boolean isEmpty() {
		return true;
	}

	public String getName() {
		return NAME;
	}
	protected void writeMarker0(DataOutput out) throws IOException {
		out.write(255);
		out.write(147);
	}
}
