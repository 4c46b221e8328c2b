package com.cytania.reader.marker;

import com.cytania.uio.RandomAccessInput;

import java.io.DataOutput;
import java.io.IOException;

public class SOIMarker extends Marker {

	public SOIMarker() {
		// Length 0, since SOI has no length field or content.
		super(0xd8, 0);
	}

	public SOIMarker(RandomAccessInput ro, long offset) throws IOException {
		super(ro, offset);
	}

	public String getName() {
		// like the names of the other markers (hidden literals, all ""), this one names nothing
		return "";
	}

	protected boolean isEmpty() {
		// The Marker constructor then reads no length, and writeMarker0 copies just 2 bytes.
		return true;
	}

	protected void writeMarker0(DataOutput out) throws IOException {
		out.write(0xff);
		out.write(0xd8);
	}
}
