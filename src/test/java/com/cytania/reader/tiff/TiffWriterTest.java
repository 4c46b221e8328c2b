package com.cytania.reader.tiff;

import com.cytania.reader.tiff.type.Compression;
import com.cytania.uio.RandomAccessIO;
import com.cytania.uio.UIOStreamBuilder;
import org.junit.Test;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import static org.junit.Assert.*;

/**
 * TiffWriter.write(File) stops at the licence check (LUtils), and the access mode of the file is a
 * hidden literal. So the tests start behind the check: they write what write(File) writes after it,
 * TiffUtils.saveIFD of the images' IFDs, to an OutputStream. TiffReader decodes behind its own check
 * (UncompressedAdapterTest.decode).
 */
public class TiffWriterTest {
	static final int W = 13, H = 7;

	/** write(File) after its licence check, to a byte array */
	static byte[] write(TiffWriter w) throws IOException {
		// One IFD per image, in the order addImage was called; the reader's IFD index k below
		// relies on that order.
		ImageFileDirectory[] c = new ImageFileDirectory[w.elements.size()];
		for (int i = 0; i < c.length; i++) {
			c[i] = w.getCollection(i).createIFD();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The stream takes the writer's byte order, so offsets and values are written in the order
		// the header announces.
		RandomAccessIO rio = (RandomAccessIO) new UIOStreamBuilder(out).setByteOrder(w.getByteOrder()).create();
		TiffUtils.saveIFD(c, rio);
		rio.close();
		return out.toByteArray();
	}

	static int[] argb() {
		int[] p = new int[W * H];
		for (int i = 0; i < p.length; i++) {
			// Every byte of the int varies per pixel: alpha i*37, red i*5, green i*11, blue i*3,
			// each mod 256; pixel 2 is 0x4a0a1606.
			p[i] = (i * 37 % 256) << 24 | (i * 5 % 256) << 16 | (i * 11 % 256) << 8 | i * 3 % 256;
		}
		return p;
	}

	static ImageReader imageio(byte[] tiff) throws IOException {
		ImageReader r = (ImageReader) ImageIO.getImageReadersByFormatName("tiff").next();
		r.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(tiff)));
		return r;
	}

	@Test
	public void writesRgbAlphaCmykAndGrey() throws IOException {
		int[] p = argb();
		byte[] grey = new byte[W * H];
		for (int i = 0; i < grey.length; i++) {
			grey[i] = (byte) (i * 7);
		}
		// The TIFF byte-order marks: 0x4d4d ("MM") is big-endian, 0x4949 ("II") little-endian;
		// both are tried.
		int[] orders = {0x4d4d, 0x4949};
		for (int o = 0; o < orders.length; o++) {
			TiffWriter w = new TiffWriter(orders[o]);
			w.addImage(W, H, Compression.UNCOMPRESSED, 3, p, 3, false, false);
			w.addImage(W, H, Compression.UNCOMPRESSED, 4, p, 4, true, false);
			w.addImage(W, H, Compression.UNCOMPRESSED, 2, p, 4, false, false);
			w.addImage(W, H, Compression.UNCOMPRESSED, 5, grey);
			byte[] tiff = write(w);
			TiffReader reader = new TiffReader(tiff);
			assertEquals(4, reader.getIFDCount());
			// TIFF PhotometricInterpretation per image: 2 RGB (with and without alpha), 5
			// separated (CMYK), 1 BlackIsZero.
			int[] pis = {2, 2, 5, 1};
			for (int k = 0; k < 4; k++) {
				assertEquals(W, reader.getWidth(k));
				assertEquals(pis[k], reader.getIFD(k).get.photometricInterpretation().value);
				Raster r = imageio(tiff).read(k).getRaster();
				for (int i = 0; i < W * H; i++) {
					// RGB, RGB + alpha, CMYK from the int's four bytes, grey
					int[] shifts = k == 0 ? new int[]{16, 8, 0} : k == 1 ? new int[]{16, 8, 0, 24} : new int[]{24, 16, 8, 0};
					int bands = k == 3 ? 1 : shifts.length;
					assertEquals(bands, r.getNumBands());
					for (int b = 0; b < bands; b++) {
						// The grey byte is masked because Raster samples are unsigned, while
						// (byte) (i * 7) wraps negative from 128.
						int expected = k == 3 ? grey[i] & 0xff : p[i] >>> shifts[b] & 0xff;
						assertEquals(o + " " + k + " " + i, expected, r.getSample(i % W, i / W, b));
					}
				}
			}
		}
		// The no-argument writer, checked with the library's own decoder rather than ImageIO.
		TiffWriter w = new TiffWriter();
		w.addImage(W, H, Compression.UNCOMPRESSED, 3, p, 3, false, false);
		int[] decoded = UncompressedAdapterTest.decode(write(w));
		for (int i = 0; i < W * H; i++) {
			// Without alpha the decoder returns opaque pixels, so p's own alpha byte is replaced
			// by 0xff.
			assertEquals(p[i] | 0xff000000, decoded[i]);
		}
	}

	@Test
	public void refusesFilesOrdersAndSampleCounts() throws IOException {
		TiffWriter w = new TiffWriter();
		w.addImage(W, H, Compression.UNCOMPRESSED, 5, new byte[W * H]);
		File f = File.createTempFile("tiffw", ".tif");
		try {
			w.write(f);
			fail();
		} catch (IOException e) {
			// the licence check
		} finally {
			// Runs even when fail() throws; the check must refuse before a single byte reaches the
			// file.
			assertEquals(0, f.length());
			f.delete();
		}
		try {
			// 42 is neither byte-order mark.
			new TiffWriter(42);
			fail();
		} catch (IllegalArgumentException e) {
		}
		try {
			w.addImage(W, H, Compression.UNCOMPRESSED, 5, argb(), 2, true, false);
			fail();
		} catch (IllegalArgumentException e) {
		}
	}
}
