package com.cytania.reader.tiff;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.IOException;

import static com.cytania.reader.tiff.UncompressedAdapterTest.*;

/**
 * CCITT strips written by ImageIO, decoded behind TiffReader's licence check (see UncompressedAdapterTest).
 */
public class FaxAdapterTest {

	/**
	 * 2700 x 50: white and black rows, single pixels, random runs, rows shifted by 1 to 3; from row 9 on runs of
	 * every length up to 63 and of every makeup code (64 to 2560), of both colours
	 */
	static BufferedImage image() {
		BufferedImage img = new BufferedImage(2700, 50, BufferedImage.TYPE_BYTE_BINARY);
		long seed = 7;
		for (int y = 0; y < 9; y++) {
			boolean black = false;
			for (int x = 0, run = 0; x < 2700; x++, run--) {
				if (run <= 0) {
					seed = seed * 6364136223846793005L + 1442695040888963407L;
					run = y < 5 ? (int) (seed >>> 33) % (y == 4 ? 3000 : 70) + 1 : 1 + (int) (seed >>> 60);
					black = !black;
				}
				boolean b = y == 1 || y == 2 && x % 2 == 1 || y > 2 && black;
				if (y > 5) {
					b = img.getRaster().getSample(Math.max(0, x - y + 5), y - 1, 0) == 0;
				}
				img.getRaster().setSample(x, y, 0, b ? 0 : 1);
			}
		}
		int pos = 9 * 2700;
		for (int i = 0, white = 1; i < 210; i++, white ^= 1) {
			int k = i % 105 - 63;
			for (int run = k < 0 ? k + 63 : k < 41 ? 64 * k + k % 2 * k : 1; run > 0; run--, pos++) {
				img.getRaster().setSample(pos % 2700, pos / 2700, 0, white);
			}
		}
		return img;
	}

	static void assertDecodes(String compression, int[][] fields) throws IOException {
		BufferedImage img = image();
		int[] expected = img.getRGB(0, 0, 2700, 50, null, 0, 2700);
		// not ImageIO's reading: that is wrong for some one-dimensional rows of two-dimensional T.4
		assertPixels(expected, decode(write(img, compression, 0, fields)), 0);
	}

	@Test
	public void modifiedHuffman() throws IOException {
		assertDecodes("CCITT RLE", new int[0][]);
	}

	@Test
	public void t4TwoDimensional() throws IOException {
		assertDecodes("CCITT T.4", new int[0][]);
	}

	@Test
	public void t4OneDimensionalWithFillBits() throws IOException {
		assertDecodes("CCITT T.4", new int[][] { { 292, 4 } });
	}

	@Test
	public void t6() throws IOException {
		assertDecodes("CCITT T.6", new int[0][]);
	}

	@Test
	public void t6FillOrder2() throws IOException {
		assertDecodes("CCITT T.6", new int[][] { { 266, 2 } });
	}
}
