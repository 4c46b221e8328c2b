package com.cytania.reader.jpeg;

import com.cytania.reader.marker.GenericMarker;
import com.cytania.reader.marker.JpegMetadataReader;
import com.cytania.reader.marker.Marker;
import com.cytania.reader.marker.SOFMarker;

/**
 * The colour transform of a frame's components to RGB: from an APP14 colour transform segment if there is one,
 * else from the component count and identifiers (three components are YCbCr unless named 'R', 'G', 'B').
 */
class ChannelMap {
	static final int NONE = 0;
	static final int YCC = 1;
	static final int YCCK = 2;
	static final int CMYK = 3;

	int transform;
	/** CMYK with an APP14 segment is stored inverted */
	boolean inverted;

	ChannelMap(JpegMetadataReader jmr) {
		SOFMarker sof = jmr.getFrameHeader();
		int nf = sof.getNf();
		// One or two components leave transform at NONE. Three are YCbCr unless the ids spell R,
		// G, B.
		if (nf == 3) {
			boolean rgb = sof.getCss()[0].Ci == 'R' && sof.getCss()[1].Ci == 'G' && sof.getCss()[2].Ci == 'B';
			transform = rgb ? NONE : YCC;
		} else if (nf == 4) {
			transform = CMYK;
		}
		Marker m = jmr.getMarker(0xee, 0);
		if (m instanceof GenericMarker) {
			byte[] d = ((GenericMarker) m).getData();
			// At least 12 bytes are needed because the transform flag is read from d[11].
			if (d.length >= 12 && d[0] == 'A' && d[1] == 'd' && d[2] == 'o' && d[3] == 'b' && d[4] == 'e') {
				inverted = true;
				if (nf == 3) {
					// A flag of 1 means YCbCr. Any other value means the samples are taken as they
					// are.
					transform = d[11] == 1 ? YCC : NONE;
				} else if (nf == 4) {
					transform = d[11] == 2 ? YCCK : CMYK;
				}
			}
		}
	}

	/**
	 * @return the opaque ARGB pixel of the samples c0..c3 (c3 only with four components)
	 */
	int toRGB(int c0, int c1, int c2, int c3) {
		if (transform == YCC || transform == YCCK) {
			int y = c0;
			int cb = c1 - 128;
			int cr = c2 - 128;
			// These are the YCbCr-to-RGB factors: Y 128 with Cb and Cr at 128 gives grey 128, 128,
			// 128.
			c0 = clamp(y + 1.402f * cr);
			c1 = clamp(y - 0.344136f * cb - 0.714136f * cr);
			c2 = clamp(y + 1.772f * cb);
		}
		if (transform == YCCK) {
			// the YCC part gives 255 - C, 255 - M, 255 - Y
			c0 = 255 - c0;
			c1 = 255 - c1;
			c2 = 255 - c2;
		}
		if (transform == CMYK || transform == YCCK) {
			if (inverted) {
				c0 = 255 - c0;
				c1 = 255 - c1;
				c2 = 255 - c2;
				c3 = 255 - c3;
			}
			// K scales the inverted colour. C 0, M 255, Y 255, K 0 gives red 255, 0, 0, and K 255
			// gives black.
			c0 = (255 - c0) * (255 - c3) / 255;
			c1 = (255 - c1) * (255 - c3) / 255;
			c2 = (255 - c2) * (255 - c3) / 255;
		}
		return 0xff000000 | c0 << 16 | c1 << 8 | c2;
	}

	private static int clamp(float v) {
		int i = Math.round(v);
		// Rounds, then clamps to 0..255 so the shifts in toRGB never spill into the neighbouring
		// byte.
		return i < 0 ? 0 : i > 255 ? 255 : i;
	}
}
