/*
 * Converts the first channel of a tile to one bit per pixel by a fixed threshold. Each sample
 * below the threshold becomes the zero code and every other sample the one code, with the two
 * codes swapped according to the target colour space. Unlike error diffusion, it keeps no state
 * between tiles and reads until the source data runs out.
 */
package com.cytania.reader.pro.color;

import com.cytania.reader.pro.TileInfo;
import com.cytania.reader.pro.TileProcessor;
import com.cytania.uio.io.BitInputStream;
import com.cytania.uio.io.BitOutputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;

class ThresholdProcessor extends TileProcessor {

	int threshold;

	public ThresholdProcessor(TileInfo info) {
		super(info);
		// The default threshold is half the sample range: with 8 bits, 256 >> 1 gives 128.
		threshold = 1 << info.colorInfo.getBitsPerSample(0);
		threshold >>= 1;
	}

	public void processTile(TileInfo info) throws IOException {
		int bitsPerSample = source.colorInfo.getBitsPerSample(0);
		BitInputStream in = new BitInputStream(new ByteArrayInputStream(source.data[0]));
		in.setBitsToRead(bitsPerSample);

		int zeroCode, oneCode;

		// Colour space 1 sends low samples to bit 0, colour space 2 inverts this so low samples
		// become 1, and any other code is rejected.
		switch (info.colorInfo.getColorSpace()) {
			case 1:
				zeroCode = 0;
				oneCode = 1;
				break;
			case 2:
				zeroCode = 1;
				oneCode = 0;
				break;
			default:
				throw new IllegalArgumentException(message + info.colorInfo.getColorSpace());
		}
		ReusableByteOutputStream buf = new ReusableByteOutputStream();
		BitOutputStream out = new BitOutputStream(buf);
		out.setBitsToWrite(1);

		int v = in.read();
		while (v != -1) {
			if (v < threshold) {
				out.write(zeroCode);
			} else {
				out.write(oneCode);
			}
			v = in.read();
		}
		out.flush();

		info.data[0] = buf.toByteArray(info.data[0]);
	}

	/**
	 * A threshold of 0 sends every sample to the one code; one above the largest sample value
	 * sends every sample to the zero code.
	 */
	public void setThreshold(int b) {
		threshold = b;
	}

	public int getThreshold() {
		return threshold;
	}

	private static String message;

	// decode the stored message text
	static {
		String text = "";
		char bb[] = text.toCharArray();
		for (int i1 = 0, l = bb.length; i1 < l; i1++) {
			bb[i1] = (char) (bb[i1] ^ (i1 % 5 == 0 ? 54 : i1 % 5 == 1 ? 80 : i1 % 5 == 2 ? 116 : i1 % 5 == 3 ? 95 : 27));
		}
		text = new String(bb).intern();
		message = text;
	}
}
