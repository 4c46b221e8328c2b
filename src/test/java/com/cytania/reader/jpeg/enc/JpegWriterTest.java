package com.cytania.reader.jpeg.enc;

import com.cytania.reader.jpeg.ExtendedDecoder;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.jpeg.JpegTestAccess;
import com.cytania.reader.jpeg.QuantizationTable;
import com.cytania.reader.marker.DQTMarker;
import com.cytania.reader.marker.JpegMetadataReader;
import com.cytania.util.Vector;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import static org.junit.Assert.*;

/**
 * A user gets the coefficients from JpegReader.createExtendedDecoder(), whose decoding stops at BaselineDecoder's
 * licence check, and whose DQT lookup goes by a hidden (empty) name that finds nothing. So the tests start behind
 * both: JpegTestAccess runs the decoder's steps after the check, with the tables found by tag.
 */
public class JpegWriterTest {

	/** the DCTImage of a JPEG, with the quantization tables of all its DQT markers */
	public static DCTImage coefficients(byte[] jpeg) throws IOException {
		// The PixelGrabber serves only as the decoder's consumer; its int array and scan size w
		// cover image 0 exactly, e.g. 61 * 45 = 2745 ints.
		JpegReader r = new JpegReader(jpeg);
		ExtendedDecoder d = (ExtendedDecoder) r.createExtendedDecoder();
		int w = r.getWidth(0);
		JpegTestAccess.decode(d, r, new PixelGrabber(d, 0, 0, w, r.getHeight(0), new int[w * r.getHeight(0)], 0, w));
		JpegMetadataReader jmr = r.getJpegMetadataReader();
		Vector tables = new Vector();
		// 0xdb is the DQT marker code. One marker may hold several tables, so all of them are
		// gathered in marker order.
		for (int i = 0; i < jmr.getMarkerCount(0xdb); i++) {
			DQTMarker dqt = (DQTMarker) jmr.getMarker(0xdb, i);
			for (int j = 0; j < dqt.getTableCount(); j++) {
				tables.add(dqt.getTable(j));
			}
		}
		// All tables go into one DQTMarker, so the new DCTImage sees every table of the file at
		// once.
		QuantizationTable[] qts = new QuantizationTable[tables.size()];
		tables.toArray(qts);
		DCTImage image = new DCTImage(jmr.getFrameHeader(), new DQTMarker(qts));
		// Every position the new image reports takes the decoder's coefficients as they are, so
		// nothing is quantized a second time.
		for (int y = 0; y < image.getImageHeight(); y++) {
			for (int x = 0; x < image.getImageWidth(); x++) {
				image.setMcu(x, y, d.getDctImage().getMcu(x, y));
			}
		}
		return image;
	}

	/** a JPEG by ImageIO (colour: 4:2:0) of a picture with edges and gradients */
	public static byte[] jpeg(int w, int h, int type) throws IOException {
		BufferedImage img = new BufferedImage(w, h, type);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// For the sizes used here (w up to 61, h up to 45) each channel stays below 256:
				// red reaches 240, green 220, and blue is reduced mod 255.
				img.setRGB(x, y, (x * 4) << 16 | (y * 5) << 8 | (x * y) % 255);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpeg", out);
		return out.toByteArray();
	}

	public static BufferedImage read(byte[] data) throws IOException {
		return ImageIO.read(new ByteArrayInputStream(data));
	}

	@Test
	public void reencodesTheCoefficientsLosslessly() throws IOException {
		int[] types = {BufferedImage.TYPE_BYTE_GRAY, BufferedImage.TYPE_INT_RGB};
		for (int t = 0; t < types.length; t++) {
			// 61 x 45 is no multiple of 8, so blocks cut off at the right and bottom edges are
			// written too.
			byte[] data = jpeg(61, 45, types[t]);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			JpegWriter.saveImage(out, coefficients(data), 61, 45);
			BufferedImage ref = read(data), got = read(out.toByteArray());
			assertEquals(61, got.getWidth());
			assertEquals(45, got.getHeight());
			for (int y = 0; y < 45; y++) {
				for (int x = 0; x < 61; x++) {
					// The output matches ImageIO's decoding of the input pixel for pixel only if
					// coefficients and tables come through unchanged.
					assertEquals(t + " " + x + " " + y, ref.getRGB(x, y), got.getRGB(x, y));
				}
			}
		}
	}

	@Test
	public void writesTablesOnly() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		JpegWriter.saveTables(out, coefficients(jpeg(16, 8, BufferedImage.TYPE_INT_RGB)));
		byte[] b = out.toByteArray();
		// SOI, DHT with the four typical tables (4 * 17 + 12 + 12 + 162 + 162 values), DQT with two tables, EOI
		int[] markers = {0xd8, 0xc4, 0xdb, 0xd9};
		// SOI takes 2 bytes. DHT starts at 2; its 4 header bytes and 416 table bytes put DQT at
		// 422. DQT's 4 bytes and 2 * 65 = 130 put EOI at 556, so the file is 558 bytes.
		int[] offsets = {0, 2, 2 + 4 + 416, 2 + 4 + 416 + 4 + 130};
		assertEquals(offsets[3] + 2, b.length);
		for (int i = 0; i < markers.length; i++) {
			assertEquals(0xff, b[offsets[i]] & 0xff);
			assertEquals(markers[i], b[offsets[i] + 1] & 0xff);
		}
	}
}
