/*
 * Holds a list of progression entries, each with start and end resolution levels, first and last
 * component indexes, a last layer index and a progression order, kept in six parallel arrays
 * indexed by entry. The entries come either from POCHelper values passed to the building
 * constructor or from readMarker after the reading constructor. writeMarker0 writes them back in
 * the same byte layout. The component count picks whether component indexes take one byte or two,
 * so it must match the count the entries were written with.
 */
package com.cytania.reader.jp2.marker;

import com.cytania.reader.marker.Marker;
import com.cytania.uio.RandomAccessInput;

import java.io.DataOutput;
import java.io.IOException;

public class POCMarker extends Marker {

	public static final String NAME = decodeName("");

/**
 * Chooses the entry layout. Below 257 components, component indexes take one byte each, giving 7
 * bytes per entry. From 257 components up they take two bytes each, giving 9 bytes per entry.
 */
int componentCount;
	/**
	 * All six arrays get one slot per entry and are allocated with the same length, which
	 * getProgressionsCount reads from this one.
	 */
	byte[] resolutionLevelStarts;
	short[] firstComponentIndexes;
	short[] lastLayerIndexes;
	byte[] resolutionLevelEnds;
	short[] lastComponentIndexes;
	byte[] progressionOrders;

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
					key = 127;
					break;
				case 2:
					key = 98;
					break;
				case 3:
					key = 13;
					break;
				default:
					key = 41;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public POCMarker(int componentCount, POCHelper[] progressions) {
		// The length counts the two-byte length field plus every entry. For 3 components and 2
		// entries it is 2 + 2 * 7 = 16.
		super(95, 2 + progressions.length * (componentCount < 257 ? 7 : 9));
		this.componentCount = componentCount;
		this.resolutionLevelStarts = new byte[progressions.length];
		this.firstComponentIndexes = new short[progressions.length];
		this.lastLayerIndexes = new short[progressions.length];
		this.resolutionLevelEnds = new byte[progressions.length];
		this.lastComponentIndexes = new short[progressions.length];
		this.progressionOrders = new byte[progressions.length];
		for (int i = 0; i < progressions.length; i++) {
			resolutionLevelStarts[i] = progressions[i].resolutionLevelStart;
			firstComponentIndexes[i] = progressions[i].firstComponentIndex;
			lastLayerIndexes[i] = progressions[i].lastLayerIndex;
			resolutionLevelEnds[i] = progressions[i].resolutionLevelEnd;
			lastComponentIndexes[i] = progressions[i].lastComponentIndex;
			progressionOrders[i] = progressions[i].progressionOrder;
		}
	}

	/**
	 * This constructor only records componentCount; readMarker allocates and fills the arrays.
	 */
	public POCMarker(RandomAccessInput ro, long offset, int componentCount) throws IOException {
		super(ro, offset);
		this.componentCount = componentCount;
	}

	public void readMarker() throws IOException {
		int count;
		if (componentCount < 257) {
			// Integer division recovers the entry count, so a length of 16 gives (16 - 2) / 7 = 2.
			// Any remainder bytes are not read.
			count = (length - 2) / 7;
		} else {
			count = (length - 2) / 9;
		}
		resolutionLevelStarts = new byte[count];
		firstComponentIndexes = new short[count];
		lastLayerIndexes = new short[count];
		resolutionLevelEnds = new byte[count];
		lastComponentIndexes = new short[count];
		progressionOrders = new byte[count];

		if (componentCount < 257) {
			for (int i = 0; i < resolutionLevelStarts.length; i++) {
				// Each entry is read as start level, first component (unsigned byte), last layer
				// (two bytes), end level, last component (unsigned byte) and order.
				resolutionLevelStarts[i] = ro.readByte();
				firstComponentIndexes[i] = (short) ro.readUnsignedByte();
				lastLayerIndexes[i] = ro.readShort();
				resolutionLevelEnds[i] = ro.readByte();
				lastComponentIndexes[i] = (short) ro.readUnsignedByte();
				progressionOrders[i] = ro.readByte();
			}
			return;
		}
		// The order is the same, but both component indexes are read as two-byte values.
		for (int i = 0; i < resolutionLevelStarts.length; i++) {
			resolutionLevelStarts[i] = ro.readByte();
			firstComponentIndexes[i] = ro.readShort();
			lastLayerIndexes[i] = ro.readShort();
			resolutionLevelEnds[i] = ro.readByte();
			lastComponentIndexes[i] = ro.readShort();
			progressionOrders[i] = ro.readByte();
		}
	}

	protected void writeMarker0(DataOutput out) throws IOException {
		// 0xFF then 0x5F form the two-byte marker code, followed by the length set at construction
		// or read from input.
		out.write(255);
		out.write(95);
		out.writeShort(length);
		if (componentCount < 257) {
			for (int i = 0; i < resolutionLevelStarts.length; i++) {
				out.writeByte(resolutionLevelStarts[i]);
				// writeByte keeps only the low eight bits of the short, which covers the 0..255
				// range that the one-byte layout reads back.
				out.writeByte(firstComponentIndexes[i]);
				out.writeShort(lastLayerIndexes[i]);
				out.writeByte(resolutionLevelEnds[i]);
				out.writeByte(lastComponentIndexes[i]);
				out.writeByte(progressionOrders[i]);
			}
			return;
		}
		for (int i = 0; i < resolutionLevelStarts.length; i++) {
			out.writeByte(resolutionLevelStarts[i]);
			out.writeShort(firstComponentIndexes[i]);
			out.writeShort(lastLayerIndexes[i]);
			out.writeByte(resolutionLevelEnds[i]);
			out.writeShort(lastComponentIndexes[i]);
			out.writeByte(progressionOrders[i]);
		}
	}

	public int getProgressionsCount() {
		return resolutionLevelStarts.length;
	}

	public byte getResolutionLevelStart(int index) {
		return resolutionLevelStarts[index];
	}

	public short getFirstComponentIndex(int index) {
		return firstComponentIndexes[index];
	}

	public int getLastLayerIndex(int index) {
		// Masking returns the stored 16-bit value unsigned, so a stored -1 comes back as 65535.
		return lastLayerIndexes[index] & 0xffff;
	}

	public byte getResolutionLevelEnd(int index) {
		return resolutionLevelEnds[index];
	}

	public short getLastComponentIndex(int index) {
		return lastComponentIndexes[index];
	}

	public byte getProgressionOrder(int index) {
		return progressionOrders[index];
	}

	public String getName() {
		return NAME;
	}

	/**
	 * Carries one entry's six values into the building constructor, which copies them field by
	 * field into the parallel arrays.
	 */
	public static class POCHelper {

		public POCHelper(byte resolutionLevelStart, short firstComponentIndex, short lastLayerIndex, byte resolutionLevelEnd, short lastComponentIndex, byte progressionOrder) {
			super();
			this.resolutionLevelStart = resolutionLevelStart;
			this.firstComponentIndex = firstComponentIndex;
			this.lastLayerIndex = lastLayerIndex;
			this.resolutionLevelEnd = resolutionLevelEnd;
			this.lastComponentIndex = lastComponentIndex;
			this.progressionOrder = progressionOrder;
		}

		byte resolutionLevelStart;
		short firstComponentIndex;
		short lastLayerIndex;
		byte resolutionLevelEnd;
		short lastComponentIndex;
		byte progressionOrder;
	}
}
