package com.cytania.reader.tiff;

import com.cytania.java.Rectangle;
import com.cytania.reader.ArrayImageConsumer;
import com.cytania.reader.ImageInfo;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.raw.bayer.BilinearBayerFilter;
import com.cytania.reader.tiff.type.PhotometricInterpretation;
import com.cytania.uio.RandomAccessInput;
import org.junit.Test;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.*;

/**
 * TiffReader.createProducer refuses every user (its Pub check sleeps 200 s and returns null), and the property
 * it puts last goes under a hidden key. So the tests start behind both: producer() builds the decoder that
 * createProducer builds for the IFD, from the step after the check, and runs it. At most 12 productions per
 * test class: ImageProducerAdapter's licence check stops the 13th of a JVM.
 */
public class UncompressedAdapterTest {
	static final int W = 37, H = 11;

	/** what TiffReader.createProducer builds for image 0 after its licence check (not for compression 6) */
	static ImageProducerAdapter producer(byte[] tiff, Rectangle roi, int rawProcessType) throws IOException {
		TiffReader reader = new TiffReader(tiff);
		ImageFileDirectory ifd = reader.getImageIFD(0);
		ImageInfo info = reader.getFileInfo().getImageInfo(0);
		RandomAccessInput ro = reader.getInput();
		int comp = ifd.get.compression().value;
		ImageProducerAdapter producer;
		// TIFF compression codes: 7 JPEG, 1 none, 2 to 4 the CCITT codings, 5 LZW; anything else,
		// 6 included, goes to StripAdapter.
		if (comp == 7) {
			producer = new JPEGLoader(info, ro, ifd, reader.byteOrder, ifd.get.jpegTables());
		} else if (comp == 1) {
			// A special make is tested before CFA, so such files never reach the Bayer path.
			if (reader.hasSpecialMake) {
				producer = new MakeSpecificAdapter(info, ro, ifd, reader.byteOrder);
			} else if (ifd.get.photometricInterpretation() == PhotometricInterpretation.PI_CFA) {
				// rawProcessType 0 takes the plain filter, any other value the bilinear one.
				ImageProducerAdapter filter = rawProcessType == 0 ? new com.cytania.reader.FilteredImageProducerAdapter(info) : new BilinearBayerFilter(info, 12);
				// The raw producer is built from the filter's ROI, so the filter must exist first;
				// the cast below holds only if both filters are FilteredImageProducerAdapter.
				RawBayerProducer bp = new RawBayerProducer(ro, ifd, reader.byteOrder, filter.getRoi(), reader.getIFD(0).get.model());
				bp.setProcessType(rawProcessType);
				((com.cytania.reader.FilteredImageProducerAdapter) filter).setProducer(bp);
				producer = filter;
			} else {
				producer = new UncompressedAdapter(info, ro, ifd, reader.byteOrder);
			}
		} else if (comp == 2 || comp == 3 || comp == 4) {
			producer = new FaxAdapter(info, ro, ifd, reader.byteOrder);
		} else if (comp == 5) {
			producer = new LzwAdapter(info, ro, ifd, reader.byteOrder);
		} else {
			producer = new StripAdapter(info, ro, ifd, reader.byteOrder);
		}
		// A null ROI, as decode passes, has to yield the whole image, since the tests compare full
		// pixel arrays.
		producer.setROI(roi);
		return producer;
	}

	/** the decoded ARGB pixels */
	static int[] decode(byte[] tiff) throws IOException {
		// Each call is one production and counts toward the limit of 12 per JVM.
		return pixels(producer(tiff, null, 0));
	}

	static int[] pixels(ImageProducerAdapter producer) {
		ArrayImageConsumer c = new ArrayImageConsumer(true);
		producer.startProduction(c);
		return (int[]) c.getArray();
	}

	/** a TIFF by ImageIO; fields: {tag, value} added to its metadata */
	static byte[] write(BufferedImage img, String compression, int tile, int[][] fields) throws IOException {
		ImageWriter w = (ImageWriter) ImageIO.getImageWritersByFormatName("tiff").next();
		ImageWriteParam p = w.getDefaultWriteParam();
		if (compression != null) {
			p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			p.setCompressionType(compression);
		}
		if (tile > 0) {
			p.setTilingMode(ImageWriteParam.MODE_EXPLICIT);
			p.setTiling(tile, tile, 0, 0);
		}
		IIOMetadata md = w.getDefaultImageMetadata(new ImageTypeSpecifier(img), p);
		TIFFDirectory dir = TIFFDirectory.createFromMetadata(md);
		for (int i = 0; i < fields.length; i++) {
			TIFFTag t = BaselineTIFFTagSet.getInstance().getTag(fields[i][0]);
			// Tags that allow SHORT get a SHORT field; the others a single LONG.
			dir.addTIFFField(t.isDataTypeOK(TIFFTag.TIFF_SHORT) ? new TIFFField(t, fields[i][1])
					: new TIFFField(t, TIFFTag.TIFF_LONG, 1, new long[] { fields[i][1] }));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		w.setOutput(ios);
		w.write(null, new IIOImage(img, null, dir.getAsMetadata()), p);
		// Closing flushes ImageIO's cached stream into out; toByteArray before it could miss
		// bytes.
		ios.close();
		return out.toByteArray();
	}

	/**
	 * A TIFF made here: the entries {tag, type, value...} (sorted by tag), then the strips; StripOffsets and
	 * StripByteCounts are added.
	 */
	static byte[] tiff(boolean intel, int[][] entries, byte[][] strips) {
		// Two entries more for StripOffsets and StripByteCounts.
		int n = entries.length + 2;
		ByteArrayOutputStream extra = new ByteArrayOutputStream();
		// 8-byte header, 2-byte count, 12 bytes per entry, 4-byte next-IFD offset; 8 entries give
		// 110.
		int extraStart = 8 + 2 + 12 * n + 4;
		int[] offsets = new int[strips.length + 2];
		int[] counts = new int[strips.length + 2];
		// StripOffsets (273) and StripByteCounts (279), type 4 LONG; their values from index 2 on
		// are filled in after sorting.
		offsets[0] = 273;
		counts[0] = 279;
		offsets[1] = counts[1] = 4;
		int[][] all = new int[n][];
		System.arraycopy(entries, 0, all, 0, n - 2);
		all[n - 2] = offsets;
		all[n - 1] = counts;
		int dataSize = 0;
		// TIFF wants entries in ascending tag order; each bubble pass settles all[i] so its size
		// can be summed in the same pass.
		for (int i = 0; i < n; i++) {
			for (int j = n - 1; j > i; j--) {
				if (all[j][0] < all[j - 1][0]) {
					int[] t = all[j];
					all[j] = all[j - 1];
					all[j - 1] = t;
				}
			}
			// SHORT takes 2 bytes, LONG 4, every other type (ASCII here) 1; only values over 4
			// bytes go to the extra area.
			int size = (all[i][1] == 3 ? 2 : all[i][1] == 4 ? 4 : 1) * (all[i].length - 2);
			dataSize += size > 4 ? size : 0;
		}
		// Strips follow the extra area. In cmyk, extraStart is 110 and BitsPerSample's 8 bytes sit
		// there, so the strip starts at 118.
		for (int i = 0, o = extraStart + dataSize; i < strips.length; o += strips[i++].length) {
			offsets[i + 2] = o;
			counts[i + 2] = strips[i].length;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int[] header = { intel ? 0x4949 : 0x4d4d, 42 };
		for (int i = 0; i < 2; i++) {
			put(out, intel, header[i], 2);
		}
		// The first IFD starts right after the 8-byte header.
		put(out, intel, 8, 4);
		put(out, intel, n, 2);
		for (int i = 0; i < n; i++) {
			int type = all[i][1];
			int size = type == 3 ? 2 : type == 4 ? 4 : 1;
			put(out, intel, all[i][0], 2);
			put(out, intel, type, 2);
			put(out, intel, all[i].length - 2, 4);
			// A value over 4 bytes goes to the extra area and the entry holds its offset; a
			// shorter one is inline, padded to 4 bytes.
			ByteArrayOutputStream v = size * (all[i].length - 2) > 4 ? extra : out;
			if (v == extra) {
				put(out, intel, extraStart + extra.size(), 4);
			}
			for (int j = 2; j < all[i].length; j++) {
				put(v, intel, all[i][j], size);
			}
			for (int j = size * (all[i].length - 2); v == out && j < 4; j++) {
				out.write(0);
			}
		}
		// Next-IFD offset 0 ends the chain after one IFD.
		put(out, intel, 0, 4);
		out.write(extra.toByteArray(), 0, extra.size());
		for (int i = 0; i < strips.length; i++) {
			out.write(strips[i], 0, strips[i].length);
		}
		return out.toByteArray();
	}

	static void put(ByteArrayOutputStream out, boolean intel, int v, int size) {
		for (int i = 0; i < size; i++) {
			// Intel order writes the low byte first; write keeps only the low 8 bits. 0x0102 of
			// size 2 gives 02 01, otherwise 01 02.
			out.write(v >> 8 * (intel ? i : size - 1 - i));
		}
	}

	/** ImageIO's decoding as ARGB; other colour spaces than sRGB (grey, YCbCr) as their samples are */
	static int[] expected(byte[] tiff) throws IOException {
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(tiff));
		ColorModel cm = img.getColorModel();
		// Grey and YCbCr are compared by their raw samples, not by getRGB's colour conversion.
		boolean samples = !(cm instanceof IndexColorModel) && !cm.getColorSpace().isCS_sRGB();
		int n = cm.getNumColorComponents();
		// Brings 16-bit samples down to 8 (shift 8); 8-bit samples shift 0.
		int shift = cm.getComponentSize(0) - 8;
		int[] px = new int[img.getWidth() * img.getHeight()];
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				int v = img.getRGB(x, y);
				if (samples) {
					// The alpha band follows the n colour bands.
					v = cm.hasAlpha() ? img.getRaster().getSample(x, y, n) >> shift << 24 : 0xff000000;
					for (int c = 0; c < 3; c++) {
						// Grey has one band, repeated into red, green and blue.
						v |= img.getRaster().getSample(x, y, n == 1 ? 0 : c) >> shift << 16 - 8 * c;
					}
				}
				px[y * img.getWidth() + x] = v;
			}
		}
		return px;
	}

	/** every channel of every pixel within tolerance */
	static void assertPixels(int[] expected, int[] actual, int tolerance) {
		assertEquals(expected.length, actual.length);
		for (int i = 0; i < expected.length; i++) {
			// s steps through blue, green, red and alpha.
			for (int s = 0; s < 32; s += 8) {
				if (Math.abs((expected[i] >> s & 0xff) - (actual[i] >> s & 0xff)) > tolerance) {
					fail("pixel " + i + ": " + Integer.toHexString(expected[i]) + " != " + Integer.toHexString(actual[i]));
				}
			}
		}
	}

	static BufferedImage image(int type) {
		BufferedImage img = new BufferedImage(W, H, type);
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				// Alpha varies as well; x * 7 reaches 252 at most for W 37, y * 23 reaches 230,
				// the blue product is masked.
				img.setRGB(x, y, (x * 7 + y * 40) % 256 << 24 | x * 7 << 16 | y * 23 << 8 | (x * y * 5 & 0xff));
			}
		}
		return img;
	}

	static void assertDecodes(BufferedImage img) throws IOException {
		byte[] tiff = write(img, null, 0, new int[0][]);
		assertPixels(expected(tiff), decode(tiff), 0);
	}

	@Test
	public void grey1And8And16Bits() throws IOException {
		assertDecodes(image(BufferedImage.TYPE_BYTE_BINARY));
		assertDecodes(image(BufferedImage.TYPE_BYTE_GRAY));
		assertDecodes(image(BufferedImage.TYPE_USHORT_GRAY));
	}

	@Test
	public void rgbAndAlpha() throws IOException {
		assertDecodes(image(BufferedImage.TYPE_INT_RGB));
		// ExtraSamples 2, unassociated alpha
		assertDecodes(image(BufferedImage.TYPE_INT_ARGB));
		// ExtraSamples 1, associated alpha: the colours are divided by alpha
		byte[] tiff = write(image(BufferedImage.TYPE_INT_ARGB_PRE), null, 0, new int[0][]);
		int[] expected = expected(tiff);
		int[] actual = decode(tiff);
		for (int i = 0; i < expected.length; i++) {
			int a = expected[i] >>> 24;
			// ImageIO keeps the premultiplied colours' precision, which small alphas lack
			assertPixels(new int[] { expected[i] }, new int[] { actual[i] }, a == 0 ? 255 : 256 / a + 1);
		}
	}

	@Test
	public void palette4Bits() throws IOException {
		byte[] r = new byte[16], g = new byte[16], b = new byte[16];
		for (int i = 0; i < 16; i++) {
			r[i] = (byte) (i * 16);
			g[i] = (byte) (255 - i * 9);
			b[i] = (byte) (i * i);
		}
		// 4-bit samples through TYPE_BYTE_BINARY with a 16-entry palette.
		BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(4, 16, r, g, b));
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				img.getRaster().setSample(x, y, 0, (x + y * 3) % 16);
			}
		}
		assertDecodes(img);
	}

	@Test
	public void cmyk() throws IOException {
		byte[] data = new byte[W * H * 4];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 13);
		}
		// Width, height, BitsPerSample 8,8,8,8, no compression, photometric 5 (separated), 4
		// samples; big-endian.
		byte[] tiff = tiff(false, new int[][] { { 256, 3, W }, { 257, 3, H }, { 258, 3, 8, 8, 8, 8 }, { 259, 3, 1 }, { 262, 3, 5 },
				{ 277, 3, 4 } }, new byte[][] { data });
		int[] actual = decode(tiff);
		for (int i = 0; i < W * H; i++) {
			// Channel = (255 - C) * (255 - K) / 255, truncated; C 0 and K 0 give 255.
			int k = 255 - (data[i * 4 + 3] & 0xff);
			for (int c = 0; c < 3; c++) {
				assertEquals((255 - (data[i * 4 + c] & 0xff)) * k / 255, actual[i] >> 16 - 8 * c & 0xff);
			}
		}
	}

	@Test
	public void cieLab() throws IOException {
		// white, L* 50, the Lab of red (L* 53.2, a* 80, b* 67), black, through the library's Lab conversion (no gamma)
		byte[] data = { (byte) 255, 0, 0, (byte) 128, 0, 0, (byte) 136, 80, 67, 0, 0, 0 };
		// Photometric 8 is CIELab, 4 x 1 pixels.
		byte[] tiff = tiff(false, new int[][] { { 256, 3, 4 }, { 257, 3, 1 }, { 258, 3, 8, 8, 8 }, { 259, 3, 1 }, { 262, 3, 8 },
				{ 277, 3, 3 } }, new byte[][] { data });
		assertPixels(new int[] { 0xffffffff, 0xff2f2f2f, 0xffff0000, 0xff000000 }, decode(tiff), 4);
	}

	@Test
	public void yCbCrSubsampled() throws IOException {
		// 2 x 2 subsampling: data units of four Y, Cb, Cr; 19 x 5 pixels need 10 x 3 units
		byte[] data = new byte[10 * 3 * 6];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i % 6 < 4 ? 40 + i % 200 : 100 + i % 60);
		}
		// RowsPerStrip 4 holds 2 unit rows: 10 * 2 * 6 = 120 bytes in the first strip, 60 in the
		// second.
		byte[] tiff = tiff(false, new int[][] { { 256, 3, 19 }, { 257, 3, 5 }, { 258, 3, 8, 8, 8 }, { 259, 3, 1 }, { 262, 3, 6 },
				{ 277, 3, 3 }, { 278, 3, 4 } }, new byte[][] { Arrays.copyOf(data, 120), Arrays.copyOfRange(data, 120, 180) });
		// ImageIO computes green from the rounded red and blue
		assertPixels(expected(tiff), decode(tiff), 2);
	}

	@Test
	public void planarStrips() throws IOException {
		// PlanarConfiguration 2: the strips of red, then green, then blue; 2 rows per strip
		byte[][] strips = new byte[9][];
		for (int s = 0; s < 9; s++) {
			// 6 pixels of one plane per row, 2 rows per strip: 12 bytes; the fifth row alone makes
			// 6. Three strips per plane.
			strips[s] = new byte[s % 3 == 2 ? 6 : 12];
			for (int i = 0; i < strips[s].length; i++) {
				strips[s][i] = (byte) (s * 30 + i * 7);
			}
		}
		byte[] tiff = tiff(false, new int[][] { { 256, 3, 6 }, { 257, 3, 5 }, { 258, 3, 8, 8, 8 }, { 259, 3, 1 }, { 262, 3, 2 },
				{ 277, 3, 3 }, { 278, 3, 2 }, { 284, 3, 2 } }, strips);
		assertPixels(expected(tiff), decode(tiff), 0);
	}

	@Test
	public void makeSpecificWithRoi() throws IOException {
		// with a Make entry TiffReader takes MakeSpecificAdapter; little-endian 16-bit grey; ROI 2, 1, 3 x 2
		byte[] data = new byte[6 * 4 * 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 29);
		}
		// 6 x 4 pixels of 2 bytes: 48 bytes; Make (271) as ASCII "X" with its terminating 0.
		byte[] tiff = tiff(true, new int[][] { { 256, 3, 6 }, { 257, 3, 4 }, { 258, 3, 16 }, { 259, 3, 1 }, { 262, 3, 1 },
				{ 271, 2, 'X', 0 } }, new byte[][] { data });
		ImageProducerAdapter p = producer(tiff, new Rectangle(2, 1, 3, 2), 0);
		assertTrue(p instanceof MakeSpecificAdapter);
		int[] actual = pixels(p);
		assertEquals(6, actual.length);
		for (int i = 0; i < 6; i++) {
			// ROI row i / 3 + 1, column 2 + i % 3, 12 bytes per row; + 1 takes the high byte of
			// the little-endian sample, 0x10101 copies it into red, green and blue. i 0 reads byte
			// 17.
			assertEquals(0xff000000 | (data[(i / 3 + 1) * 12 + 2 * (2 + i % 3) + 1] & 0xff) * 0x10101, actual[i]);
		}
	}
}
