/*
 * Converts the first channel of a tile to one bit per pixel by thresholding with error diffusion.
 * processTile reads samples from the source tile, adds the error carried from the row above and
 * from the pixel to the left, and writes a zero or one code chosen by the target colour space. It
 * then spreads the new error to the next row. The two error arrays survive between calls and each
 * call handles at most one row of width samples, so rows must be processed in order; the method is
 * synchronized because of this shared state.
 */
package com.cytania.reader.pro.color;

import com.cytania.reader.pro.TileInfo;
import com.cytania.reader.pro.TileProcessor;
import com.cytania.uio.io.BitInputStream;
import com.cytania.uio.io.BitOutputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;

class ErrorDiffusionProcessor extends TileProcessor {

	/**
	 * Count of possible sample values, two to the bits per sample; 8 bits gives 256 and a default
	 * threshold of 128.
	 */
	int levels;
	int threshold;
	/**
	 * Errors pushed into the row now being processed; errorsNext collects the errors for the
	 * following row.
	 */
	int[] errorsPrev;
	int[] errorsNext;

	public ErrorDiffusionProcessor(TileInfo info) {
		super(info);
		levels = 1 << info.colorInfo.getBitsPerSample(0);
		threshold = levels >> 1;
		errorsPrev = new int[info.width];
		errorsNext = new int[info.width];
	}

	public synchronized void processTile(TileInfo info) throws IOException {
		int bitsPerSample = source.colorInfo.getBitsPerSample(0);
		BitInputStream in = new BitInputStream(new ByteArrayInputStream(source.data[0]));
		in.setBitsToRead(bitsPerSample);
		int zeroCode, oneCode;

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
		// Shifts the buffers: the errors gathered during the last call feed this row, and the
		// next-row buffer starts again at zero.
		for (int i = 0, n = errorsNext.length; i < n; i++) {
			errorsPrev[i] = errorsNext[i];
			errorsNext[i] = 0;
		}

		ReusableByteOutputStream buf = new ReusableByteOutputStream();
		BitOutputStream out = new BitOutputStream(buf);
		out.setBitsToWrite(1);

		int j = 0, error = 0;
		int v = in.read();
		while (v != -1 && j < errorsNext.length) {
			v += errorsPrev[j] + error;

			// The error is measured from the output level chosen: below the threshold it is v
			// itself, above it is v minus (levels - 1), then divided by 16 through the shift and
			// shared out as 7, 3, 5 and 1 sixteenths; with levels 256 and v 200, (200 - 255) >> 4
			// gives -4, so the right neighbour gets -28, below-left -12, below -20 and below-right
			// -4.
			int a = (v < threshold ? v : v - levels + 1) >> 4;
			int a2 = a + a;
			int a3 = a2 + a;
			int a5 = a3 + a2;
			int a7 = a5 + a2;
			error = a7;
			// At the row edges the share that would fall outside the row is dropped.
			if (j > 0)
				errorsNext[j - 1] += a3;
			errorsNext[j] += a5;
			if (j + 1 < errorsNext.length)
				errorsNext[j + 1] += a;

			if (v < threshold) {
				out.write(zeroCode);
			} else {
				out.write(oneCode);
			}
			v = in.read();
			j++;
		}

		out.flush();

		info.data[0] = buf.toByteArray(info.data[0]);
	}

	/**
	 * Replaces the midpoint set by the constructor; the error is still measured against levels,
	 * not against this value.
	 */
	public void setThreshold(int v) {
		threshold = v;
	}

	public int getThreshold() {
		return threshold;
	}

	/**
	 * Prefix of the exception text for an unsupported colour space, to which the colour-space code
	 * is appended.
	 */
	private static String message;

	// decode the stored message text
	static {
		String text = "";
		char bb[] = text.toCharArray();
		for (int i1 = 0, l = bb.length; i1 < l; i1++) {
			bb[i1] = (char) (bb[i1] ^ (i1 % 5 == 0 ? 48 : i1 % 5 == 1 ? 16 : i1 % 5 == 2 ? 15 : i1 % 5 == 3 ? 10 : 36));
		}
		text = new String(bb).intern();
		message = text;
	}
}
