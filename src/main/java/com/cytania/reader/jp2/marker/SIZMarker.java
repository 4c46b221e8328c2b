/*
 * Holds the image and tile grid geometry plus a precision byte and two per-component bytes, xRsiz
 * and yRsiz, for each component. The building constructor takes these values and folds each
 * component's signedness into bit 7 of its precision byte. The reading constructor leaves the
 * fields to readMarker, which seeks past the marker header and reads them in the same order
 * writeMarker0 writes them. The getters unpack the precision byte and return the per-component
 * bytes unsigned.
 */
package com.cytania.reader.jp2.marker;

import com.cytania.reader.marker.Marker;
import com.cytania.uio.RandomAccessInput;

import java.io.DataOutput;
import java.io.IOException;

public class SIZMarker extends Marker {

	public static final String NAME = decodeName("");

int requiredDecoderCapabilities;
	int gridWidth;
	int gridHeight;
	int gridXOffset;
	int gridYOffset;
	int xTileSize;
	int yTileSize;
	int xTileGridOffset;
	int yTileGridOffset;
	int componentCount;
	byte[] componentPrecisions;
	byte[] xRsiz;
	byte[] yRsiz;

	// the stored name is XOR-ed character by character with a repeating five-value key
	private static String decodeName(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 13;
					break;
				case 1:
					key = 75;
					break;
				case 2:
					key = 48;
					break;
				case 3:
					key = 87;
					break;
				default:
					key = 34;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public SIZMarker(int gridWidth, int gridHeight, int gridXOffset, int gridYOffset, int xTileSize, int yTileSize, int xTileGridOffset, int yTileGridOffset, byte[] componentPrecisions, boolean[] componentSamplesSigned, byte[] xRsiz, byte[] yRsiz) {
		// The 38 bytes cover the length field (2), the capabilities (2), eight four-byte grid and
		// tile values (32) and the component count (2). Each component adds 3, so 3 components
		// give 47.
		super(81, 38 + 3 * componentPrecisions.length);
		this.gridWidth = gridWidth;
		this.gridHeight = gridHeight;
		this.gridXOffset = gridXOffset;
		this.gridYOffset = gridYOffset;
		this.xTileSize = xTileSize;
		this.yTileSize = yTileSize;
		this.xTileGridOffset = xTileGridOffset;
		this.yTileGridOffset = yTileGridOffset;
		// xRsiz and yRsiz need at least this many entries, because writeMarker0 indexes them up to
		// componentCount.
		this.componentCount = componentPrecisions.length;
		this.componentPrecisions = componentPrecisions;
		this.xRsiz = xRsiz;
		this.yRsiz = yRsiz;
		for (int i = 0; i < componentPrecisions.length; i++) {
			// The precision array passed in is stored and changed in place, so the caller's array
			// sees the sign bit changes. componentSamplesSigned must be at least as long as it.
			if (componentSamplesSigned[i]) {
				componentPrecisions[i] |= 0x80;
				continue;
			}
			componentPrecisions[i] &= 0x7F;
		}
	}

	public SIZMarker(RandomAccessInput ro, long offset) throws IOException {
		super(ro, offset);
	}

	public void readMarker() throws IOException {
		// Skips four bytes, the two marker-code bytes and the two length bytes that writeMarker0
		// writes ahead of the capabilities field.
		ro.seek(offset + 4);
		requiredDecoderCapabilities = ro.readUnsignedShort();
		gridWidth = ro.readInt();
		gridHeight = ro.readInt();
		gridXOffset = ro.readInt();
		gridYOffset = ro.readInt();
		xTileSize = ro.readInt();
		yTileSize = ro.readInt();
		xTileGridOffset = ro.readInt();
		yTileGridOffset = ro.readInt();
		// This is read as an unsigned 16-bit value, so up to 65535 components, and the three
		// arrays below get exactly that many slots.
		componentCount = ro.readUnsignedShort();

		componentPrecisions = new byte[componentCount];
		xRsiz = new byte[componentCount];
		yRsiz = new byte[componentCount];

		for (int i = 0; i < componentCount; i++) {
			componentPrecisions[i] = ro.readByte();
			xRsiz[i] = ro.readByte();
			yRsiz[i] = ro.readByte();
		}
	}

	protected void writeMarker0(DataOutput out) throws IOException {
		out.write(255);
		out.write(81);
		out.writeShort(length);
		out.writeShort(requiredDecoderCapabilities);
		out.writeInt(gridWidth);
		out.writeInt(gridHeight);
		out.writeInt(gridXOffset);
		out.writeInt(gridYOffset);
		out.writeInt(xTileSize);
		out.writeInt(yTileSize);
		out.writeInt(xTileGridOffset);
		out.writeInt(yTileGridOffset);
		out.writeShort(componentCount);
		for (int i = 0; i < componentCount; i++) {
			out.write(componentPrecisions[i]);
			out.write(xRsiz[i]);
			out.write(yRsiz[i]);
		}
	}

	public int getRequiredDecoderCapabilities() {
		return requiredDecoderCapabilities;
	}

	public int getGridWidth() {
		return gridWidth;
	}

	public int getGridHeight() {
		return gridHeight;
	}

	public int getGridXOffset() {
		return gridXOffset;
	}

	public int getGridYOffset() {
		return gridYOffset;
	}

	public int getXTileSize() {
		return xTileSize;
	}

	public int getYTileSize() {
		return yTileSize;
	}

	public int getXTileGridOffset() {
		return xTileGridOffset;
	}

	public int getYTileGridOffset() {
		return yTileGridOffset;
	}

	public int getComponentCount() {
		return componentCount;
	}

	public int getComponentPrecision(int index) {
		// The low seven bits hold the precision minus one, so a stored 0x87 means signed samples
		// with precision 8. Constructor callers must therefore pass the precision minus one.
		return (componentPrecisions[index] & 0x7f) + 1;
	}

	public boolean isComponentSamplesSigned(int index) {
		return (componentPrecisions[index] & 0x80) != 0;
	}

	public int getXRsizI(int index) {
		// Masking gives the stored byte as an unsigned value from 0 to 255.
		return xRsiz[index] & 0xff;
	}

	public int getYRsizI(int index) {
		return yRsiz[index] & 0xff;
	}

	public String getName() {
		return NAME;
	}
}
