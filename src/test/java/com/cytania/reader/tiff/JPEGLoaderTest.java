package com.cytania.reader.tiff;

import com.cytania.reader.jpeg.JpegReader;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import static com.cytania.reader.tiff.UncompressedAdapterTest.*;
import static org.junit.Assert.*;

/**
 * JPEG strips and tiles. Besides TiffReader's licence check, JpegReader's decoding stops at BaselineDecoder's
 * (checkResources): so the loader here hands the JPEG stream it builds for each strip or tile to ImageIO instead,
 * after checking that JpegReader reads its frame.
 */
public class JPEGLoaderTest {

	static class BehindChecks extends JPEGLoader {
		BehindChecks(byte[] tiff) throws IOException {
			this(new TiffReader(tiff));
		}

		BehindChecks(TiffReader r) throws IOException {
			super(r.getFileInfo().getImageInfo(0), r.getInput(), r.getImageIFD(0), r.byteOrder, tables(r));
		}

		/** the tables TiffReader.createProducer gives: JPEGTables, else for compression 6 the bytes at 0x201 */
		static byte[] tables(TiffReader r) throws IOException {
			ImageFileDirectory ifd = r.getImageIFD(0);
			byte[] tables = ifd.get.jpegTables();
			if (tables == null && ifd.get.compression().value == 6) {
				tables = new byte[ifd.get.jpegDataLength()];
				r.getInput().seek(ifd.get.jpegSOI());
				r.getInput().readFully(tables);
			}
			return tables;
		}

		ImageProducer getProducer(byte[] jpeg) throws IOException {
			assertEquals(chunkWidth, new JpegReader(jpeg).getWidth(0));
			return ImageIO.read(new ByteArrayInputStream(jpeg)).getSource();
		}
	}

	@Test
	public void stripsAndTilesOfImageIO() throws IOException {
		byte[] tiff = write(image(BufferedImage.TYPE_INT_RGB), "JPEG", 0, new int[][] { { 278, 8 } });
		assertPixels(expected(tiff), pixels(new BehindChecks(tiff)), 0);
		tiff = write(image(BufferedImage.TYPE_INT_RGB), "JPEG", 16, new int[0][]);
		assertPixels(expected(tiff), pixels(new BehindChecks(tiff)), 0);
	}

	@Test
	public void tablesApart() throws IOException {
		// a JPEG of 24 x 8 split into its tables (DQT, DHT) and the rest; two such strips
		BufferedImage img = image(BufferedImage.TYPE_INT_RGB).getSubimage(0, 0, 24, 8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpeg", out);
		byte[] jpeg = out.toByteArray();
		ByteArrayOutputStream tables = new ByteArrayOutputStream();
		ByteArrayOutputStream strip = new ByteArrayOutputStream();
		tables.write(jpeg, 0, 2);
		strip.write(jpeg, 0, 2);
		for (int i = 2; i < jpeg.length;) {
			int n = (jpeg[i + 1] & 0xff) == 0xda ? jpeg.length - i : 2 + ((jpeg[i + 2] & 0xff) << 8 | jpeg[i + 3] & 0xff);
			(jpeg[i + 1] == (byte) 0xdb || jpeg[i + 1] == (byte) 0xc4 ? tables : strip).write(jpeg, i, n);
			i += n;
		}
		tables.write(jpeg, jpeg.length - 2, 2);
		byte[] t = tables.toByteArray();
		int[] entries = new int[t.length + 2];
		entries[1] = 7;
		for (int i = 0; i < t.length; i++) {
			entries[i + 2] = t[i];
		}
		int[] expected = new int[24 * 16];
		BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(jpeg));
		decoded.getRGB(0, 0, 24, 8, expected, 0, 24);
		decoded.getRGB(0, 0, 24, 8, expected, 24 * 8, 24);
		byte[][] strips = { strip.toByteArray(), strip.toByteArray() };
		// compression 7 with JPEGTables
		entries[0] = 347;
		byte[] tiff = tiff(false, new int[][] { { 256, 3, 24 }, { 257, 3, 16 }, { 258, 3, 8, 8, 8 }, { 259, 3, 7 }, { 262, 3, 6 },
				{ 277, 3, 3 }, { 278, 3, 8 }, entries }, strips);
		assertPixels(expected, pixels(new BehindChecks(tiff)), 0);
		// compression 6 with the tables at JPEGInterchangeFormat (0x201), here kept by a private tag
		entries[0] = 0xc000;
		tiff = tiff(false, new int[][] { { 256, 3, 24 }, { 257, 3, 16 }, { 258, 3, 8, 8, 8 }, { 259, 3, 6 }, { 262, 3, 6 },
				{ 277, 3, 3 }, { 278, 3, 8 }, { 0x201, 4, 0 }, { 0x202, 4, t.length }, entries }, strips);
		int at = 0;
		while (tiff[at] != t[0] || tiff[at + 1] != t[1] || tiff[at + 2] != t[2]) {
			at++;
		}
		int e = 10 + 9 * 12;
		assertEquals(0x201, (tiff[e] & 0xff) << 8 | tiff[e + 1] & 0xff);
		tiff[e + 10] = (byte) (at >> 8);
		tiff[e + 11] = (byte) at;
		assertPixels(expected, pixels(new BehindChecks(tiff)), 0);
	}
}
