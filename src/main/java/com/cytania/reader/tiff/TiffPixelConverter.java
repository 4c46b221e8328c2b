package com.cytania.reader.tiff;

import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.io.IOException;

import com.cytania.reader.eps.LabConverter;

/**
 * The PixelConverter of a TIFF photometric interpretation: grey (0, 1, 4) and palette (3) to bytes, RGB (2),
 * CMYK (5), YCbCr (6), CIELab (8) and grey with alpha to ARGB.
 */
class TiffPixelConverter implements PixelConverter {
	static final LabConverter LAB = new LabConverter(1);
	int photometric;
	int spp;
	/** index of the alpha sample in a pixel, -1 if there is none */
	int alpha = -1;
	/** the colours are premultiplied by alpha */
	boolean associated;
	ColorModel colorModel;

	/**
	 * @param extraSamples the first ExtraSamples value: 1 associated, 2 unassociated alpha
	 * @param grey         the colour model of 8-bit grey
	 */
	TiffPixelConverter(int photometric, int spp, int extraSamples, int bps, short[] colorMap, ColorModel grey) throws IOException {
		this.photometric = photometric;
		this.spp = spp;
		int colors;
		switch (photometric) {
		case 0:
		case 1:
		case 3:
		case 4:
			colors = 1;
			break;
		case 2:
		case 6:
		case 8:
			colors = 3;
			break;
		case 5:
			colors = 4;
			break;
		default:
			throw new IOException(String.valueOf(photometric));
		}
		// Only the first extra sample, right after the colour samples, is taken as alpha. Other
		// ExtraSamples values leave no alpha.
		if (spp > colors && (extraSamples == 1 || extraSamples == 2)) {
			alpha = colors;
			associated = extraSamples == 1;
		}
		if (photometric == 3) {
			if (colorMap == null || bps > 8) {
				throw new IOException(String.valueOf(bps));
			}
			// ColorMap holds 2^bps reds, then greens, then blues, as 16-bit values, and the high
			// byte is kept. For example, bps 4 gives 16 entries per colour, 48 values.
			int n = 1 << bps;
			byte[][] rgb = new byte[3][n];
			for (int c = 0; c < 3; c++) {
				// If the map is short, the missing entries stay black.
				for (int i = 0; i < n && c * n + i < colorMap.length; i++) {
					rgb[c][i] = (byte) (colorMap[c * n + i] >> 8);
				}
			}
			colorModel = new IndexColorModel(8, n, rgb[0], rgb[1], rgb[2]);
		} else if (colors == 1 && alpha < 0) {
			colorModel = grey;
		} else {
			colorModel = ColorModel.getRGBdefault();
		}
	}

	public ColorModel getColorModel() {
		return colorModel;
	}

	public int[] convert(int[] dest, int offset, byte[] source, int width) {
		for (int x = 0; x < width; x++) {
			int i = offset + x * spp;
			// Without alpha every pixel is opaque.
			int a = alpha >= 0 ? source[i + alpha] & 0xff : 255;
			int r = source[i] & 0xff;
			int g = r;
			int b = r;
			switch (photometric) {
			case 0:
				r = g = b = 255 - r;
				break;
			case 2:
				g = source[i + 1] & 0xff;
				b = source[i + 2] & 0xff;
				break;
			case 5: {
				// Each channel is (255 - ink) * (255 - K) / 255. For example, C 0 with K 128 gives
				// 255 * 127 / 255 = 127.
				int k = 255 - (source[i + 3] & 0xff);
				r = (255 - r) * k / 255;
				g = (255 - (source[i + 1] & 0xff)) * k / 255;
				b = (255 - (source[i + 2] & 0xff)) * k / 255;
				break;
			}
			case 6: {
				// ITU-R BT.601, the default YCbCrCoefficients and ReferenceBlackWhite
				int cb = (source[i + 1] & 0xff) - 128;
				int cr = (source[i + 2] & 0xff) - 128;
				r = clamp(r + 1.402f * cr);
				g = clamp(g - 0.34414f * cb - 0.71414f * cr);
				b = clamp(b + 1.772f * cb);
				break;
			}
			case 8: {
				int rgb = LAB.labToRgb(r, source[i + 1], source[i + 2]);
				r = rgb >> 16 & 0xff;
				g = rgb >> 8 & 0xff;
				b = rgb & 0xff;
				break;
			}
			}
			// Alpha values of 0 and 255 are left alone, which also avoids a division by zero. For
			// example, r 64 with a 128 gives (16320 + 64) / 128 = 128.
			if (associated && a > 0 && a < 255) {
				r = Math.min(255, (r * 255 + a / 2) / a);
				g = Math.min(255, (g * 255 + a / 2) / a);
				b = Math.min(255, (b * 255 + a / 2) / a);
			}
			dest[x] = a << 24 | r << 16 | g << 8 | b;
		}
		return dest;
	}

	public byte[] convert(byte[] dest, int offset, byte[] source, int width) {
		for (int x = 0; x < width; x++) {
			byte v = source[offset + x * spp];
			// WhiteIsZero is inverted bitwise, so 0 becomes 255.
			dest[x] = photometric == 0 ? (byte) ~v : v;
		}
		return dest;
	}

	static int clamp(float v) {
		return v <= 0 ? 0 : v >= 255 ? 255 : Math.round(v);
	}
}
