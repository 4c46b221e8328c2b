package com.cytania.reader.jpeg.enc;

import com.cytania.reader.marker.DQTMarker;
import com.cytania.reader.marker.SOFMarker;

/**
 * The quantized DCT coefficients of a frame, MCU by MCU: for each MCU its blocks ([block][v][u], natural order)
 * in the frame's block order.
 */
public class DCTImage {
	SOFMarker sof;
	DQTMarker dqt;
	short[][][][][] mcus;

	public DCTImage(SOFMarker sof, DQTMarker dqt) {
		this.sof = sof;
		this.dqt = dqt;
		mcus = new short[sof.getMCUsInColumn()][sof.getMCUsInRow()][][][];
	}

	public void setMcu(int x, int y, short[][][] mcu) {
		mcus[y][x] = mcu;
	}

	public short[][][] getMcu(int x, int y) {
		return mcus[y][x];
	}
}
