package com.cytania.reader.mng.chunk;

import com.cytania.reader.png.chunk.AbstractChunk;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

public class FRAMchunk extends AbstractChunk {

	public final static String NAME;
	public final static int TYPE;

	int framingMode = 1;

	// not present if empty string
	String subfameName = "";

	int changeInterframeDelay;
	int changeTimeoutAndTermination = 1;
	int changeLayerClippingBoundaries;
	int changeSyncIdList;

	int interframeDelay = 1;

	int timeout = Integer.MAX_VALUE;

	boolean delta;

	int left;
	int right;
	int top;
	int bottom;

	int[] syncIds = new int[0];

	public FRAMchunk(byte[] data) {
		super(TYPE, data);
	}

	public FRAMchunk(RandomAccessInput rai, long pos, int length) throws IOException {
		super(TYPE, rai, pos, length);
	}

	protected void init() {
		try {
			int p = 0;
			// bits 0-7: Framing Mode (UINT_8)
			framingMode = data[p++];

			// bits 8-? : Subframe Name (CHAR_STRING or empty)
			int q = p;
			while (q < data.length && data[q] != 0) {
				q++;
			}
			if (q != p) {
				byte[] b = new byte[q - p];
				for (int i = 0; i < b.length; i++) {
					b[i] = data[p++];
				}
				subfameName = new String(b);
			}
			p++;
			// ?-(?+1): Change Interframe Delay (UINT_8)
			changeInterframeDelay = data[p++];
			// ? : Change Timeout and Termination (UINT_8)
			changeTimeoutAndTermination = data[p++];
			// ? : Change Layer Clipping Boundaries (UINT_8)
			changeLayerClippingBoundaries = data[p++];
			// ? : Change Mng Sync Id List (UINT_8)
			changeSyncIdList = data[p++];
			// ? : Interframe Delay (UINT_32), if it changes
			if (changeInterframeDelay != 0)
			interframeDelay = ((data[p++] & 0xff) << 24) | ((data[p++] & 0xff) << 16) | ((data[p++] & 0xff) << 8)
					| (data[p++] & 0xff);
			// ? : Timeout (UINT_32), if it changes
			if (changeTimeoutAndTermination != 0)
			timeout = ((data[p++] & 0xff) << 24) | ((data[p++] & 0xff) << 16) | ((data[p++] & 0xff) << 8)
					| (data[p++] & 0xff);

			// ? : clipping boundaries, if they change
			if (changeLayerClippingBoundaries != 0) {
			delta = data[p++] != 0;

			// ? : Left (UINT_32 or empty)
			left = ((data[p++] & 0xff) << 24) | ((data[p++] & 0xff) << 16) | ((data[p++] & 0xff) << 8)
					| (data[p++] & 0xff);
			// ? : Right (UINT_32 or empty)
			right = ((data[p++] & 0xff) << 24) | ((data[p++] & 0xff) << 16) | ((data[p++] & 0xff) << 8)
					| (data[p++] & 0xff);
			// ? : Top (UINT_32 or empty)
			top = ((data[p++] & 0xff) << 24) | ((data[p++] & 0xff) << 16) | ((data[p++] & 0xff) << 8)
					| (data[p++] & 0xff);
			// ? : Bottom (UINT_32 or empty)
			bottom = ((data[p++] & 0xff) << 24) | ((data[p++] & 0xff) << 16) | ((data[p++] & 0xff) << 8)
					| (data[p++] & 0xff);
			}

			// ? : Sync Ids
			syncIds = new int[(data.length - p) / 4];
			for (int i = 0; i < syncIds.length; i++) {
				syncIds[i] = ((data[p++] & 0xff) << 24) | ((data[p++] & 0xff) << 16) | ((data[p++] & 0xff) << 8)
						| (data[p++] & 0xff);
			}

		} catch (ArrayIndexOutOfBoundsException e) {
			// a short chunk omits the remaining fields; keep their defaults
		}

	}

	public int getFramingMode() {
		return framingMode;
	}

	public String getSubfameName() {
		return subfameName;
	}

	public int getChangeInterframeDelay() {
		return changeInterframeDelay;
	}

	public int getInterframeDelay() {
		return interframeDelay;
	}

	public int getChangeTimeoutAndTermination() {
		return changeTimeoutAndTermination;
	}

	public int getChangeLayerClippingBoundaries() {
		return changeLayerClippingBoundaries;
	}

	public int getChangeSyncIdList() {
		return changeSyncIdList;
	}

	public int getTimeout() {
		return timeout;
	}

	public boolean isDelta() {
		return delta;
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

	public int getSyncIdCount() {
		return syncIds.length;
	}

	public int getSyncId(int idx) {
		return syncIds[idx];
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
				key = 39;
				break;
			case 1:
				key = 73;
				break;
			case 2:
				key = 96;
				break;
			case 3:
				key = 56;
				break;
			default:
				key = 117;
			}
			chars[idx] = (char) (chars[idx] ^ key);
			if (++idx >= length) {
				break;
			}
		}
		NAME = new String(chars).intern();
		TYPE = name2int(NAME);
	}
}
