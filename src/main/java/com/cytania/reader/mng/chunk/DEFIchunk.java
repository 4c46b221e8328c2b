/*
 * Parses an object-definition payload into an object id, a visibility flag, an abstract flag, a
 * location and a clipping box. Each later group is read only when the payload is long enough to
 * hold it. Fields that are not read keep the Java defaults of zero or false. The payload must hold
 * at least two bytes, or the first read throws ArrayIndexOutOfBoundsException.
 */
package com.cytania.reader.mng.chunk;

import com.cytania.reader.png.chunk.AbstractChunk;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

public class DEFIchunk extends AbstractChunk {

	public final static String NAME;
	public final static int TYPE;

	int objectId;
	// DO_NOT_SHOW_FLAG = 0 : object is visible
	// DO_NOT_SHOW_FLAG = 1 : object is NOT visible
	boolean visible;
	// (CONCRETE_FLAG = 0 : abstract, CONCRETE_FLAG = 1 : concrete)
	boolean abstractFlag;
	int locationX;
	int locationY;
	int left;
	int right;
	int top;
	int bottom;

	public DEFIchunk(byte[] data) {
		super(TYPE, data);
	}

	public DEFIchunk(RandomAccessInput rai, long pos, int length) throws IOException {
		super(TYPE, rai, pos, length);
	}

	protected void init() {
		int p = 0;
		// The id is a big-endian unsigned 16-bit value; for example, bytes 0x01 0x2C give 300.
		objectId = ((data[p++] & 0xff) << 8) | (data[p++] & 0xff);
		if (data.length >= 3) {
			// A zero byte means visible, and any non-zero byte means hidden.
			visible = (data[p++] == 0);
			if (data.length >= 4) {
				abstractFlag = (data[p++] == 0);
				// The location needs bytes 4 to 11, so a payload of 5 to 11 bytes leaves locationX
				// and locationY at 0 without error.
				if (data.length >= 12) {
					// This is a big-endian signed 32-bit read, so bytes FF FF FF FE give -2.
					locationX = ((data[p++] & 0xff) << 24) | ((data[p++] & 0xff) << 16) | ((data[p++] & 0xff) << 8) | (data[p++] & 0xff);
					locationY = ((data[p++] & 0xff) << 24) | ((data[p++] & 0xff) << 16) | ((data[p++] & 0xff) << 8) | (data[p++] & 0xff);
					// The clipping box is read only when the payload is exactly 28 bytes. Lengths
					// 12 to 27, or above 28, leave all four edges at 0.
					if (data.length == 28) {
						left = ((data[p++] & 0xff) << 24) | ((data[p++] & 0xff) << 16) | ((data[p++] & 0xff) << 8) | (data[p++] & 0xff);
						right = ((data[p++] & 0xff) << 24) | ((data[p++] & 0xff) << 16) | ((data[p++] & 0xff) << 8) | (data[p++] & 0xff);
						top = ((data[p++] & 0xff) << 24) | ((data[p++] & 0xff) << 16) | ((data[p++] & 0xff) << 8) | (data[p++] & 0xff);
						bottom = ((data[p++] & 0xff) << 24) | ((data[p++] & 0xff) << 16) | ((data[p++] & 0xff) << 8) | (data[p++] & 0xff);
					}
				}
			}
		}
	}

	/**
	 * @return the objectId
	 */
	public int getObjectId() {
		return objectId;
	}

	/**
	 * @return the visible
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * @return the abstract
	 */
	public boolean isAbstract() {
		return abstractFlag;
	}

	/**
	 * @return the locationX
	 */
	public int getLocationX() {
		return locationX;
	}

	public int getLocationY() {
		return locationY;
	}

	public int getLeft() {
		return left;
	}

	public int getRight() {
		return right;
	}

	public int getTop() {
		return top;
	}

	public int getBottom() {
		return bottom;
	}

	static {
		// decode the chunk name
		char[] chars = "".toCharArray();
		int length = chars.length;
		int key = 0;
		int idx = 0;
		for (; idx < length;) {
			switch (idx % 5) {
			case 0:
				key = 21;
				break;
			case 1:
				key = 14;
				break;
			case 2:
				key = 26;
				break;
			case 3:
				key = 83;
				break;
			default:
				key = 69;
			}
			chars[idx] = (char) (chars[idx] ^ key);
			if (++idx >= length) {
				break;
			}
		}
		NAME = new String(chars).intern();
		// Both constructors hand TYPE to the superclass, so it must be set before any instance is
		// built.
		TYPE = name2int(NAME);
	}

}
