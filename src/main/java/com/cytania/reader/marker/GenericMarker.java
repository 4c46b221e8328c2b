package com.cytania.reader.marker;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * A segment no other marker class reads (APPn, COM, ...): its content is kept as it is.
 */
public class GenericMarker extends Marker {
	byte[] data;

	public GenericMarker(RandomAccessInput ro, long offset) throws IOException {
		super(ro, offset);
	}

	public void readMarker() throws IOException {
		// length counts the two length bytes, which the Marker constructor has already read; the
		// content is the remaining length - 2 bytes.
		data = new byte[length - 2];
		ro.readFully(data);
	}

	public String getName() {
		// like the names of the other markers (hidden literals, all ""), this one names nothing
		return "";
	}

	public byte[] getData() {
		return data;
	}
}
