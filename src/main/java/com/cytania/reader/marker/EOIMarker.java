/*
 * Represents the JPEG end-of-image marker 0xFFD9, which carries no length or payload. Every
 * constructor leaves length at 0, isEmpty reports true, and writeMarker0 writes only the two
 * marker bytes.
 */
package com.cytania.reader.marker;

import com.cytania.uio.RandomAccessInput;

import java.io.DataOutput;
import java.io.IOException;

public class EOIMarker extends Marker {
	
	public static final String NAME;

	static {
		NAME = decode("");
	}

	// strings are stored XOR-scrambled with a 5 byte key
	private static String decode(String s) {
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 84;
					break;
				case 1:
					key = 61;
					break;
				case 2:
					key = 74;
					break;
				case 3:
					key = 48;
					break;
				default:
					key = 119;
					break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}

	public EOIMarker() {
		// Length 0 because EOI has no length field.
		super(0xd9, 0);
	}

	public EOIMarker(RandomAccessInput ro) throws IOException {
		super(ro);
		length = 0;
	}

	public EOIMarker(RandomAccessInput ro, long offset) throws IOException {
		super(ro, offset);
		length = 0;		//no length for SOI, EOI markers
	}

	public String getName() {
		return NAME;
	}

	/**
	 * Always true, as EOI has no payload.
	 */
	protected boolean isEmpty() {
		return true;
	}

	protected void writeMarker0(DataOutput out) throws IOException {
		out.write(0xff);
		out.write(0xd9);
	}

}
