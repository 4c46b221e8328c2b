package com.cytania.reader.jpeg.enc;

import com.cytania.reader.jpeg.QuantizationTable;
import com.cytania.reader.marker.ComponentSpecification;
import com.cytania.reader.marker.DQTMarker;
import com.cytania.reader.marker.SOFMarker;

/**
 * The quantized DCT coefficients of a frame, MCU by MCU: for each MCU its blocks ([block][v][u], natural order)
 * in the frame's block order. Sizes and regions are counted in MCUs.
 */
public class DCTImage {
	SOFMarker sof;
	DQTMarker dqt;
	/**
	 * Indexed [MCU row][MCU column][block][v][u]. An entry stays null until setMcu fills it.
	 */
	short[][][][][] mcus;

	public int componentCount;
	public ComponentSpecification[] componentSpecifications;
	public Component[] components;

	int roiX, roiY, roiWidth, roiHeight;

	/**
	 * The sampling factors of a component.
	 */
	public static class Component {
		public int horizontalSampling;
		public int verticalSampling;
	}

	public DCTImage(SOFMarker sof, DQTMarker dqt) {
		// Sized from the frame: 100x50 pixels with maxH 2 and maxV 1 gives 7 MCUs across (16
		// pixels each) and 7 down (8 each).
		this(sof, dqt, new short[sof.getMCUsInColumn()][sof.getMCUsInRow()][][][]);
	}

	private DCTImage(SOFMarker sof, DQTMarker dqt, short[][][][][] mcus) {
		this.sof = sof;
		this.dqt = dqt;
		this.mcus = mcus;
		componentCount = sof.getNf();
		componentSpecifications = sof.getCss();
		components = new Component[componentCount];
		for (int i = 0; i < componentCount; i++) {
			components[i] = new Component();
			components[i].horizontalSampling = componentSpecifications[i].Hi;
			components[i].verticalSampling = componentSpecifications[i].Vi;
		}
	}

	public void setMcu(int x, int y, short[][][] mcu) {
		mcus[y][x] = mcu;
	}

	public short[][][] getMcu(int x, int y) {
		return mcus[y][x];
	}

	public QuantizationTable[] getQuantizationTables() {
		QuantizationTable[] qts = new QuantizationTable[dqt.getTableCount()];
		for (int i = 0; i < qts.length; i++) {
			qts[i] = dqt.getTable(i);
		}
		return qts;
	}

	public ComponentSpecification[] getComponentSpecification() {
		return componentSpecifications;
	}

	/**
	 * @return the width in MCUs
	 */
	public int getImageWidth() {
		// An image with no MCU rows makes this throw.
		return mcus[0].length;
	}

	/**
	 * @return the height in MCUs
	 */
	public int getImageHeight() {
		return mcus.length;
	}

	public int mcuToPixelH(int mcuCount) {
		// The width of mcuCount MCUs: 3 MCUs with maxH 2 are 48 pixels.
		return mcuCount * 8 * sof.getMaxH();
	}

	public int mcuToPixelV(int mcuCount) {
		return mcuCount * 8 * sof.getMaxV();
	}

	/**
	 * Sets the region (in MCUs) that getSubImage() cuts out.
	 */
	public void setROI(int x, int y, int width, int height) {
		roiX = x;
		roiY = y;
		roiWidth = width;
		roiHeight = height;
	}

	/**
	 * @return the MCUs of the region set by setROI, as far as they lie in this image (they are shared, not copied)
	 */
	public DCTImage getSubImage() {
		// Clipped at the image's right and bottom edges. With no region set, width and height are
		// 0 and the sub image is empty.
		int w = Math.min(roiWidth, getImageWidth() - roiX);
		int h = Math.min(roiHeight, getImageHeight() - roiY);
		short[][][][][] sub = new short[h][w][][][];
		for (int y = 0; y < h; y++) {
			System.arraycopy(mcus[roiY + y], roiX, sub[y], 0, w);
		}
		// Shares sof and dqt; its size comes from sub alone, not from the frame's dimensions.
		return new DCTImage(sof, dqt, sub);
	}
}
