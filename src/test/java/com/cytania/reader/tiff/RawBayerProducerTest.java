package com.cytania.reader.tiff;

import org.junit.Test;

import java.io.IOException;

import static com.cytania.reader.tiff.UncompressedAdapterTest.*;
import static org.junit.Assert.*;

/**
 * Colour filter array (PhotometricInterpretation 32803) images: RawBayerProducer under BilinearBayerFilter, as
 * TiffReader.createProducer builds them behind its licence check (see UncompressedAdapterTest).
 */
public class RawBayerProducerTest {
	static final int W = 8, H = 6;

	/**
	 * A CFA TIFF of a scene of 12-bit colours: 16 bits per sample little-endian, or 12 bits packed.
	 *
	 * @param pattern CFAPattern, 0 red, 1 green, 2 blue
	 */
	static byte[] cfa(int[] pattern, int bits, int[] scene) {
		byte[] data = new byte[W * H * bits / 8];
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				int i = y * W + x;
				int v = scene[i] >> 8 * (2 - pattern[y % 2 * 2 + x % 2]) & 0xff;
				v = v << 4 | v >> 4;
				if (bits == 16) {
					data[2 * i] = (byte) v;
					data[2 * i + 1] = (byte) (v >> 8);
				} else if (i % 2 == 0) {
					data[i * 3 / 2] = (byte) (v >> 4);
					data[i * 3 / 2 + 1] = (byte) (v << 4);
				} else {
					data[i * 3 / 2] |= (byte) (v >> 8);
					data[i * 3 / 2 + 1] = (byte) v;
				}
			}
		}
		return tiff(bits == 16, new int[][] { { 256, 3, W }, { 257, 3, H }, { 258, 3, bits }, { 259, 3, 1 }, { 262, 3, 32803 },
				{ 0x828d, 3, 2, 2 }, { 0x828e, 1, pattern[0], pattern[1], pattern[2], pattern[3] } }, new byte[][] { data });
	}

	static int[] scene(int rgb, int step) {
		int[] scene = new int[W * H];
		for (int i = 0; i < scene.length; i++) {
			scene[i] = rgb + i % W * step;
		}
		return scene;
	}

	static int[] demosaic(byte[] tiff) throws IOException {
		return pixels(producer(tiff, null, 1));
	}

	@Test
	public void uniformColourAnyPattern() throws IOException {
		int[] scene = scene(0x804010, 0);
		assertPixels(scene(0xff804010, 0), demosaic(cfa(new int[] { 0, 1, 1, 2 }, 16, scene)), 0);
		assertPixels(scene(0xff804010, 0), demosaic(cfa(new int[] { 1, 0, 2, 1 }, 12, scene)), 0);
	}

	@Test
	public void bilinearInside() throws IOException {
		// a gradient along x: inside the image the interpolated colours are the scene's
		int[] scene = scene(0x203040, 0x0a0b0c);
		int[] px = demosaic(cfa(new int[] { 0, 1, 1, 2 }, 16, scene));
		for (int y = 1; y < H - 1; y++) {
			for (int x = 1; x < W - 1; x++) {
				assertEquals(Integer.toHexString(scene[y * W + x]), Integer.toHexString(px[y * W + x] & 0xffffff));
			}
		}
	}

	@Test
	public void processType0GivesTheMosaic() throws IOException {
		int[] px = pixels(producer(cfa(new int[] { 0, 1, 1, 2 }, 16, scene(0x804010, 0)), null, 0));
		assertEquals(0xff808080, px[0]);
		assertEquals(0xff404040, px[1]);
		assertEquals(0xff101010, px[W + 1]);
	}
}
