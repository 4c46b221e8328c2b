package com.cytania.reader.marker;

import com.cytania.uio.RandomAccessInput;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Start of frame (SOF0..SOF15 but DHT, JPG and DAC): precision, size and components. It also holds, per block of
 * an MCU, the component, its quantization table and the Huffman tables the scan gives it.
 */
public class SOFMarker extends Marker {
	int P;
	int Y;
	int X;
	byte Nf;
	ComponentSpecification[] css;

	int[] mcuTa;
	int[] mcuTd;
	int[] mcuTq;
	int[] nfPtr;

	public SOFMarker(int tag, int P, int Y, int X, int Nf, ComponentSpecification[] css) {
		// 8 + 3 * Nf covers the two length bytes, P, Y, X, Nf and three bytes per component: 3
		// components give 17.
		super(tag, 8 + 3 * Nf);
		this.P = P;
		this.Y = Y;
		this.X = X;
		this.Nf = (byte) Nf;
		this.css = css;
		initMcu();
	}

	public SOFMarker(RandomAccessInput ro, long offset) throws IOException {
		super(ro, offset);
	}

	public void readMarker() throws IOException {
		// offset + 4 skips 0xFF, the tag and the length.
		ro.seek(offset + 4);
		P = ro.read();
		Y = ro.readUnsignedShort();
		X = ro.readUnsignedShort();
		Nf = ro.readByte();
		css = new ComponentSpecification[Nf];
		for (int i = 0; i < Nf; i++) {
			byte ci = ro.readByte();
			int hv = ro.read();
			// The high nibble is Hi and the low nibble is Vi.
			css[i] = new ComponentSpecification(ci, (byte) (hv >> 4), (byte) (hv & 0xf), ro.readByte());
		}
		initMcu();
	}

	// the blocks of an MCU, component by component, each component's blocks row by row
	private void initMcu() {
		int nb = getNb();
		mcuTa = new int[nb];
		mcuTd = new int[nb];
		mcuTq = new int[nb];
		nfPtr = new int[nb];
		int k = 0;
		for (int j = 0; j < Nf; j++) {
			// A single component has one block per MCU whatever its factors, in line with getNb().
			int n = Nf == 1 ? 1 : css[j].Hi * css[j].Vi;
			for (int i = 0; i < n; i++, k++) {
				mcuTq[k] = css[j].Tqi;
				nfPtr[k] = j;
			}
		}
	}

	public String getName() {
		// like the names of the other markers (hidden literals, all ""), this one names nothing
		return "";
	}

	public int getX() {
		return X;
	}

	public int getY() {
		return Y;
	}

	public byte getNf() {
		return Nf;
	}

	public int getSamplePrecision() {
		return P;
	}

	/**
	 * @return the largest horizontal sampling factor; 1 for one component, whose scan has 8x8 MCUs
	 */
	public int getMaxH() {
		int max = 1;
		// Nf > 1 in the condition ignores the factors of a single component.
		for (int i = 0; Nf > 1 && i < Nf; i++) {
			max = Math.max(max, css[i].Hi);
		}
		return max;
	}

	public int getMaxV() {
		int max = 1;
		for (int i = 0; Nf > 1 && i < Nf; i++) {
			max = Math.max(max, css[i].Vi);
		}
		return max;
	}

	public int getMCUsInRow() {
		int w = 8 * getMaxH();
		// Rounded up: X 100 with maxH 2 gives 7 MCUs.
		return (X + w - 1) / w;
	}

	public int getMCUsInColumn() {
		int h = 8 * getMaxV();
		return (Y + h - 1) / h;
	}

	/**
	 * @return the width padded to whole MCUs
	 */
	public int getRowLength() {
		// X 100 with maxH 2 gives 7 * 16 = 112.
		return getMCUsInRow() * 8 * getMaxH();
	}

	/**
	 * @return the number of blocks in an MCU
	 */
	public int getNb() {
		if (Nf == 1) {
			return 1;
		}
		int nb = 0;
		for (int i = 0; i < Nf; i++) {
			// Factors 2x2, 1x1 and 1x1 give 6 blocks.
			nb += css[i].Hi * css[i].Vi;
		}
		return nb;
	}

	public ComponentSpecification[] getCss() {
		return css;
	}

	public ComponentSpecification getComponentSpecification(int i) {
		return css[i];
	}

	public int[] getMcuTa() {
		return mcuTa;
	}

	public int[] getMcuTd() {
		return mcuTd;
	}

	public int[] getMcuTq() {
		return mcuTq;
	}

	public int[] getNfPtr() {
		return nfPtr;
	}

	protected void writeMarker0(DataOutput out) throws IOException {
		out.write(0xff);
		out.write(tag);
		// The stored length field is written as it is, not recomputed from Nf.
		out.writeShort(length);
		out.write(P);
		out.writeShort(Y);
		out.writeShort(X);
		out.write(Nf);
		for (int i = 0; i < Nf; i++) {
			out.write(css[i].Ci);
			out.write(css[i].Hi << 4 | css[i].Vi);
			out.write(css[i].Tqi);
		}
	}
}
