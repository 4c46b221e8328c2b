package com.cytania.reader.jpeg;

/**
 * Inverse DCT of a dequantized 8x8 block into samples (level shifted, 0..255). Scaled by 2, 4 or 8, it gives a
 * 4x4, 2x2 or 1x1 block from the block's lowest frequencies: an N-point IDCT of the N x N corner.
 */
public class Idct {
	/**
	 * Indexed by point count n (1, 2, 4, 8), so slots 0, 3, 5, 6 and 7 stay null.
	 */
	private static final float[][][] tables = new float[9][][];

	static {
		for (int n = 1; n <= 8; n *= 2) {
			float[][] t = new float[n][n];
			for (int x = 0; x < n; x++) {
				for (int u = 0; u < n; u++) {
					// Every row, for every n, uses the same factor sqrt(0.5)/2 for the lowest
					// frequency. So DC alone gives dc/8 at any scale, the same value idct2dSpeed
					// uses.
					double c = u == 0 ? Math.sqrt(0.5) : 1.0;
					t[x][u] = (float) (c / 2 * Math.cos((2 * x + 1) * u * Math.PI / (2 * n)));
				}
			}
			tables[n] = t;
		}
	}

	/**
	 * These buffers belong to the instance, so calls on one Idct must not overlap.
	 */
	private final float[][] in = new float[8][8];
	private final float[][] out = new float[8][8];

	public short[][] idct2d(short[][] block, short[][] result, int scale) {
		// scale must be 1, 2, 4 or 8. Any other value has no table and fails.
		int n = 8 / scale;
		for (int v = 0; v < n; v++) {
			for (int u = 0; u < n; u++) {
				in[v][u] = block[v][u];
			}
		}
		transform(in, out, n);
		for (int y = 0; y < n; y++) {
			for (int x = 0; x < n; x++) {
				// out already holds whole numbers 0..255 from sample(), so the cast loses nothing.
				result[y][x] = (short) out[y][x];
			}
		}
		return result;
	}

	/**
	 * Only the DC coefficient: every sample of the (8/scale)^2 block is the block's mean.
	 */
	public short[][] idct2dSpeed(short[][] block, short[][] result, int scale) {
		// A DC of 80 gives 80/8 = 10, level shifted to 138.
		short dc = (short) sample(block[0][0] / 8f);
		for (int y = 0, n = 8 / scale; y < n; y++) {
			for (int x = 0; x < n; x++) {
				result[y][x] = dc;
			}
		}
		return result;
	}

	public static short[][] idct2dQuality8(short[][] block, short[][] result) {
		return new Idct().idct2d(block, result, 1);
	}

	public static float[][] idct2dQuality8(float[][] block, float[][] result) {
		return idct2d(block, result, 1);
	}

	public static float[][] idct2d(float[][] block, float[][] result, int scale) {
		return transform(block, result, 8 / scale);
	}

	public static float[][] idct2dSpeed(float[][] block, float[][] result, int scale) {
		float dc = sample(block[0][0] / 8f);
		for (int y = 0, n = 8 / scale; y < n; y++) {
			for (int x = 0; x < n; x++) {
				result[y][x] = dc;
			}
		}
		return result;
	}

	// n-point IDCT of the n x n corner of in ([v][u]) into out ([y][x]), rows then columns
	private static float[][] transform(float[][] in, float[][] out, int n) {
		float[][] t = tables[n];
		float[][] tmp = new float[n][n];
		// The first pass runs along u in each row v, and the second along v. The table is
		// separable, so the order does not change the result.
		for (int v = 0; v < n; v++) {
			for (int x = 0; x < n; x++) {
				float s = 0;
				for (int u = 0; u < n; u++) {
					s += t[x][u] * in[v][u];
				}
				tmp[v][x] = s;
			}
		}
		for (int y = 0; y < n; y++) {
			for (int x = 0; x < n; x++) {
				float s = 0;
				for (int v = 0; v < n; v++) {
					s += t[y][v] * tmp[v][x];
				}
				out[y][x] = sample(s);
			}
		}
		return out;
	}

	private static float sample(float v) {
		// Adds the level shift of 128 and clamps: -200 gives 0, and 200 gives 255.
		int s = Math.round(v) + 128;
		return s < 0 ? 0 : s > 255 ? 255 : s;
	}
}
