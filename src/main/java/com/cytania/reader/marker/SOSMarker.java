package com.cytania.reader.marker;

import com.cytania.uio.RandomAccessInput;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Start of scan: the scan's components with their DC and AC Huffman tables; the entropy-coded data follows.
 */
public class SOSMarker extends Marker {
	int Ns;
	byte[] Cs;
	byte[] Td;
	byte[] Ta;
	int Ss;
	/**
	 * Se defaults to 63 and Ss, Ah, Al to 0: a sequential scan over all 64 coefficients.
	 */
	int Se = 63;
	int Ah;
	int Al;

	public SOSMarker(int Ns, byte[] Cs, byte[] Td, byte[] Ta) {
		// 6 + 2 * Ns covers the length bytes, Ns, Ss, Se, Ah/Al and two bytes per component: 3
		// components give 12.
		super(0xda, 6 + 2 * Ns);
		this.Ns = Ns;
		this.Cs = Cs;
		this.Td = Td;
		this.Ta = Ta;
	}

	public SOSMarker(RandomAccessInput ro, long offset) throws IOException {
		super(ro, offset);
	}

	public void readMarker() throws IOException {
		ro.seek(offset + 4);
		Ns = ro.read();
		Cs = new byte[Ns];
		Td = new byte[Ns];
		Ta = new byte[Ns];
		for (int i = 0; i < Ns; i++) {
			Cs[i] = ro.readByte();
			int t = ro.read();
			// The high nibble selects the DC table and the low nibble the AC table.
			Td[i] = (byte) (t >> 4);
			Ta[i] = (byte) (t & 0xf);
		}
		Ss = ro.read();
		Se = ro.read();
		int a = ro.read();
		Ah = a >> 4;
		Al = a & 0xf;
	}

	public String getName() {
		// like the names of the other markers (hidden literals, all ""), this one names nothing
		return "";
	}

	public byte[] getCs() {
		return Cs;
	}

	public byte[] getTa() {
		return Ta;
	}

	public byte[] getTd() {
		return Td;
	}

	protected void writeMarker0(DataOutput out) throws IOException {
		out.write(0xff);
		out.write(0xda);
		out.writeShort(length);
		out.write(Ns);
		for (int i = 0; i < Ns; i++) {
			out.write(Cs[i]);
			out.write(Td[i] << 4 | Ta[i]);
		}
		out.write(Ss);
		out.write(Se);
		out.write(Ah << 4 | Al);
	}
}
