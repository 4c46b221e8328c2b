/*
 * Reads and writes a JPEG DRI segment, whose only content is the restart interval Ri. readMarker
 * seeks past the marker and length to read Ri, and writeMarker0 writes the marker, a fixed length
 * of 4 and Ri.
 */
package com.cytania.reader.marker;

import com.cytania.uio.RandomAccessInput;

import java.io.DataOutput;
import java.io.IOException;

public class DRIMarker extends Marker {
	public static final String NAME;
	int Ri;

	private static String debugPrefix;

	static {
		debugPrefix = decode("");
		NAME = decode("");
	}

	// strings are stored XOR-scrambled with a 5 byte key
	private static String decode(String s) {
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 75;
					break;
				case 1:
					key = 124;
					break;
				case 2:
					key = 39;
					break;
				case 3:
					key = 54;
					break;
				default:
					key = 28;
					break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}
	
	public DRIMarker(RandomAccessInput ro) throws IOException {
		super(ro);
	}

	public DRIMarker(RandomAccessInput ro, long offset) throws IOException {
		super(ro, offset);
	}

	public void readMarker() throws IOException {
		ro.seek(offset + 4);		//skip "0xffdd", "length"
		// readShort sign-extends, so the mask keeps Ri in 0..65535; 0xFFFF becomes 65535 rather
		// than -1.
		Ri = ro.readShort() & 0xffff;
	}
	
	public int getRi() {
		return Ri;
	}
	
	protected void debug2() {
		System.out.println(debugPrefix + Ri);
	}

	public String getName() {
		return NAME;
	}

	protected void writeMarker0(DataOutput out) throws IOException {
		out.write(0xff);
		out.write(0xdd);
		// Two bytes of length field plus two bytes of Ri.
		out.writeShort(4);
		out.writeShort(Ri);
	}

}
