package com.cytania.reader;

import com.cytania.reader.jpeg.enc.DCTImage;
import com.cytania.reader.jpeg.enc.JpegWriterTest;
import com.cytania.reader.tiff.ImageFileDirectory;
import com.cytania.reader.tiff.TiffReader;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import static org.junit.Assert.*;

/**
 * With a JpegReader, the converter gets the coefficients through ExtendedDecoder, which stops at the licence check
 * and finds no DQT (hidden name). So the tests start behind both, from the DCTImage JpegWriterTest.coefficients
 * decodes.
 */
public class JpegToTiffConverterTest {

	@Test
	public void convertsToJpegStrips() throws IOException {
		int[] types = {BufferedImage.TYPE_BYTE_GRAY, BufferedImage.TYPE_INT_RGB};
		for (int t = 0; t < types.length; t++) {
			// 45 rows is no multiple of 8 or 16, so the last MCU row is partly padding.
			byte[] jpeg = JpegWriterTest.jpeg(64, 45, types[t]);
			DCTImage image = JpegWriterTest.coefficients(jpeg);
			JpegToTiffConverter c = new JpegToTiffConverter(new JpegToTiffConverter.ParameterBlock(image).setStripHeight(2));
			assertSame(image, c.getImage());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			c.save(out);
			byte[] tiff = out.toByteArray();
			// grey: 6 MCU rows of 8 pixels; colour: 3 MCU rows of 16; without a reader, sizes in whole MCUs
			int mcu = 8 * (t + 1);
			ImageFileDirectory ifd = new TiffReader(tiff).getIFD(0);
			// TIFF compression 7 is JPEG.
			assertEquals(7, ifd.get.compression().value);
			// The height is rounded up to whole MCU rows: 45 becomes 48, which is 6 × 8 or 3 × 16.
			assertEquals(48, ifd.get.imageHeight());
			// Strip height counts MCU rows, so 2 gives 16 pixel rows for grey and 32 for colour.
			assertEquals(2 * mcu, ifd.get.rowsPerStrip());
			// Grey has 6 MCU rows in 3 strips; colour has 3 MCU rows in 2 strips, the last one
			// half full.
			assertEquals((48 / mcu + 1) / 2, ifd.get.stripOffsets().length);
			assertNotNull(ifd.get.jpegTables());
			assertEquals(64, c.getExif().getFirstIfd().get.imageWidth());
			BufferedImage ref = JpegWriterTest.read(jpeg), got = JpegWriterTest.read(tiff);
			for (int y = 0; y < 45; y++) {
				// colour is upsampled strip by strip: the rows at a strip's edge may differ
				int inStrip = y % (2 * mcu);
				// Grey compares every row, while colour skips the first and last row of each
				// strip.
				if (t == 0 || inStrip > 0 && inStrip < 2 * mcu - 1) {
					for (int x = 0; x < 64; x++) {
						assertEquals(t + " " + x + " " + y, ref.getRGB(x, y), got.getRGB(x, y));
					}
				}
			}
		}
	}

	@Test
	public void stripsHoldTheirOwnRows() throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				// A smooth gradient keeps the JPEG error small enough for one fixed tolerance.
				img.setRGB(x, y, (x * 4) << 16 | (y * 4) << 8 | (x + y) * 2);
			}
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(img, "jpeg", jpeg);
		BufferedImage ref = JpegWriterTest.read(jpeg.toByteArray());
		// 4:2:0, so 16 rows per MCU row; the rows at a strip's edge differ by a few levels only
		for (int s = 1; s <= 4; s++) {
			DCTImage image = JpegWriterTest.coefficients(jpeg.toByteArray());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			new JpegToTiffConverter(new JpegToTiffConverter.ParameterBlock(image).setStripHeight(s)).save(out);
			BufferedImage got = JpegWriterTest.read(out.toByteArray());
			for (int y = 0; y < 64; y++) {
				for (int x = 0; x < 64; x++) {
					for (int b = 0; b < 24; b += 8) {
						int d = (ref.getRGB(x, y) >> b & 255) - (got.getRGB(x, y) >> b & 255);
						// Each channel may be at most 6 levels apart, for every strip height from
						// 1 to 4 MCU rows.
						assertTrue(s + " " + x + " " + y + " " + d, Math.abs(d) <= 6);
					}
				}
			}
		}
	}
}
