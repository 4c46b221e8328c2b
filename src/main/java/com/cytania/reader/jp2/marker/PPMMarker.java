/*
 * Holds one index byte and a block of raw bytes. The building constructor takes both values, while
 * readMarker fills them from input after the reading constructor. writeMarker0 writes the marker
 * code, length, index and bytes, in that order.
 */
package com.cytania.reader.jp2.marker;

import com.cytania.reader.marker.Marker;
import com.cytania.uio.RandomAccessInput;

import java.io.DataOutput;
import java.io.IOException;

public class PPMMarker extends Marker {

	public static final String NAME = decodeName("");

int index;
	byte[] data;

	// the stored name is XOR-ed character by character with a repeating five-value key
	private static String decodeName(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 43;
					break;
				case 1:
					key = 110;
					break;
				case 2:
					key = 65;
					break;
				case 3:
					key = 110;
					break;
				default:
					key = 121;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public PPMMarker(int index, byte[] data) {
		// The length covers the two length bytes, the index byte and the data, so 10 data bytes
		// give 13.
		super(96, data.length + 3);
		this.index = index;
		this.data = data;
	}

	public PPMMarker(RandomAccessInput ro, long offset) throws IOException {
		super(ro, offset);
	}

	public void readMarker() throws IOException {
		index = ro.read();
		// Subtracting those same three bytes gives the data size, and a length below 3 is rejected
		// with an IOException.
		int dataLength = getLength() - 3;
		if (dataLength < 0) {
			throw new IOException("Invalid marker length: " + getLength());
		}
		data = new byte[dataLength];
		ro.readFully(data);
	}

	protected void writeMarker0(DataOutput out) throws IOException {
		out.write(255);
		out.write(96);
		out.writeShort(getLength());
		out.write(index);
		out.write(data);
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Returns the stored array itself, so changes made by the caller appear in what writeMarker0
	 * writes.
	 */
	public byte[] getData() {
		return data;
	}

	public String getName() {
		return NAME;
	}
}
