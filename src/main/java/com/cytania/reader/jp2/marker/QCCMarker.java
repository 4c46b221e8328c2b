/*
 * Represents a marker found at a given offset in a RandomAccessInput. The class adds only a name
 * and overrides no reading or writing, so those come from Marker.
 */
package com.cytania.reader.jp2.marker;

import com.cytania.reader.marker.Marker;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

public class QCCMarker extends Marker {

	public static final String NAME = decodeName("");

	// the stored name is XOR-ed character by character with a repeating five-value key
	private static String decodeName(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 63;
					break;
				case 1:
					key = 82;
					break;
				case 2:
					key = 126;
					break;
				case 3:
					key = 105;
					break;
				default:
					key = 7;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning makes every equal result share one String instance; NAME is computed once when
		// the class initialises.
		return new String(chars).intern();
	}

public QCCMarker(RandomAccessInput ro, long offset) throws IOException {
		super(ro, offset);
	}

	public String getName() {
		return NAME;
	}
}
