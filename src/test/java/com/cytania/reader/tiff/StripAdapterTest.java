package com.cytania.reader.tiff;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.zip.DeflaterOutputStream;

import static com.cytania.reader.tiff.UncompressedAdapterTest.*;
import static org.junit.Assert.*;

/**
 * LZW, PackBits and Deflate strips and tiles, decoded behind TiffReader's licence check (see
 * UncompressedAdapterTest).
 */
public class StripAdapterTest {

	/** 150 x 90 of noise, enough for LZW to fill its table and clear it */
	static BufferedImage noise() {
		BufferedImage img = new BufferedImage(150, 90, BufferedImage.TYPE_INT_RGB);
		long seed = 3;
		for (int i = 0; i < 150 * 90; i++) {
			seed = seed * 6364136223846793005L + 1442695040888963407L;
			img.setRGB(i % 150, i / 150, (int) (seed >>> 40) & (i % 7 == 0 ? 0xffffff : 0xf0f0f0));
		}
		return img;
	}

	static void assertDecodes(BufferedImage img, String compression, int tile, int[][] fields) throws IOException {
		byte[] tiff = write(img, compression, tile, fields);
		assertPixels(expected(tiff), decode(tiff), 0);
	}

	@Test
	public void lzwWithPredictor() throws IOException {
		assertDecodes(image(BufferedImage.TYPE_INT_ARGB), "LZW", 0, new int[][] { { 317, 2 } });
	}

	@Test
	public void lzwTiles() throws IOException {
		assertDecodes(noise(), "LZW", 32, new int[0][]);
	}

	@Test
	public void packBits() throws IOException {
		assertDecodes(noise(), "PackBits", 0, new int[0][]);
	}

	@Test
	public void deflate16BitsLittleEndianWithPredictor() throws IOException {
		// 5 x 3 grey, 2 rows per strip, each sample stored as the difference to its left neighbour
		byte[][] strips = new byte[2][];
		for (int s = 0; s < 2; s++) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(out);
			for (int y = 2 * s; y < Math.min(3, 2 * s + 2); y++) {
				for (int x = 0; x < 5; x++) {
					int d = x == 0 ? y * 7 : 3001;
					z.write(d);
					z.write(d >> 8);
				}
			}
			z.close();
			strips[s] = out.toByteArray();
		}
		byte[] tiff = tiff(true, new int[][] { { 256, 3, 5 }, { 257, 3, 3 }, { 258, 3, 16 }, { 259, 3, 32946 }, { 262, 3, 1 },
				{ 278, 3, 2 }, { 317, 3, 2 } }, strips);
		int[] px = decode(tiff);
		for (int i = 0; i < 15; i++) {
			assertEquals(0xff000000 | ((i % 5 * 3001 + i / 5 * 7) >> 8) * 0x10101, px[i]);
		}
	}

	@Test
	public void truncatedStrip() throws IOException {
		// the image ends in the middle of its only strip: the rows before are there, the rest is 0
		byte[] tiff = write(noise(), "LZW", 0, new int[][] { { 278, 90 } });
		int[] expected = expected(tiff);
		int[] px = decode(Arrays.copyOf(tiff, tiff.length - 20000));
		assertEquals(150 * 90, px.length);
		assertPixels(Arrays.copyOf(expected, 150 * 30), Arrays.copyOf(px, 150 * 30), 0);
		assertEquals(0xff000000, px[px.length - 1]);
	}

	@Test
	public void filterStreamEndsWithMinusOne() throws IOException {
		XFilterInputStream in = new XFilterInputStream(new ByteArrayInputStream(new byte[] { 1, 2, 3 }), new Hashtable()) {
			protected FilterOutputStream createFilter(OutputStream pending, Hashtable options) {
				return new FilterOutputStream(pending);
			}
		};
		byte[] b = new byte[8];
		assertEquals(3, in.read(b, 0, 8));
		assertEquals(-1, in.read(b, 0, 8));
	}

	@Test(expected = IllegalStateException.class)
	public void unknownCompression() throws IOException {
		byte[] tiff = tiff(false, new int[][] { { 256, 3, 2 }, { 257, 3, 2 }, { 258, 3, 8 }, { 259, 3, 34712 }, { 262, 3, 1 } },
				new byte[][] { new byte[4] });
		// the production ends with an error: the consumer holds no image
		decode(tiff);
	}
}
