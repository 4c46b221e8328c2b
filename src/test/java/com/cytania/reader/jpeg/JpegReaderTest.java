package com.cytania.reader.jpeg;

import com.cytania.java.Rectangle;
import com.cytania.reader.marker.DHTMarker;
import com.cytania.reader.marker.DQTMarker;
import com.cytania.reader.marker.DRIMarker;
import com.cytania.reader.marker.ICCApp2;
import com.cytania.reader.marker.JpegMetadataReader;
import com.cytania.reader.marker.Marker;
import com.cytania.reader.marker.SOFMarker;
import com.cytania.reader.tiff.Rational;
import com.cytania.uio.UIOStreamBuilder;
import org.junit.Test;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;

import static org.junit.Assert.*;

/**
 * BaselineDecoder's licence check (checkResources) stops every user's decoding, and its marker lookups go by hidden
 * (empty) names that find nothing. So the decoding tests start behind both: they give the decoder, found by tag,
 * what its lookups would find, and run the steps of decodeFrame that follow the check.
 */
public class JpegReaderTest {
	static final int W = 61, H = 45;

	/** gradients; in the lower right, unless smooth, stripes of darker grey */
	static BufferedImage image(int type, boolean smooth) {
		BufferedImage img = new BufferedImage(W, H, type);
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				int stripe = !smooth && x > 30 && y > 20 && (x + y) / 3 % 2 == 0 ? 0x404040 : 0;
				img.setRGB(x, y, ((x * 4) << 16 | (y * 5) << 8 | (255 - x * 2 - y)) - stripe);
			}
		}
		return img;
	}

	/** a JPEG by ImageIO; h0 > 0 sets the first component's sampling, dri > 0 a restart interval */
	static byte[] jpeg(BufferedImage img, float quality, int h0, int v0, int dri) throws IOException {
		ImageWriter w = (ImageWriter) ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam p = w.getDefaultWriteParam();
		p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		p.setCompressionQuality(quality);
		IIOMetadata md = w.getDefaultImageMetadata(new ImageTypeSpecifier(img), p);
		String f = "javax_imageio_jpeg_image_1.0";
		IIOMetadataNode root = (IIOMetadataNode) md.getAsTree(f);
		if (h0 > 0) {
			IIOMetadataNode cs = (IIOMetadataNode) root.getElementsByTagName("componentSpec").item(0);
			cs.setAttribute("HsamplingFactor", "" + h0);
			cs.setAttribute("VsamplingFactor", "" + v0);
		}
		if (dri > 0) {
			IIOMetadataNode seq = (IIOMetadataNode) root.getElementsByTagName("markerSequence").item(0);
			IIOMetadataNode n = new IIOMetadataNode("dri");
			n.setAttribute("interval", "" + dri);
			seq.insertBefore(n, root.getElementsByTagName("sof").item(0));
		}
		md.setFromTree(f, root);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		w.setOutput(ios);
		w.write(null, new IIOImage(img, null, md), p);
		ios.close();
		return out.toByteArray();
	}

	/** collects the pixels as ARGB */
	static class Grab implements ImageConsumer {
		int w;
		int[] px;
		boolean done;

		public void setDimensions(int w, int h) {
			this.w = w;
			px = new int[w * h];
		}

		public void setPixels(int x, int y, int w, int h, ColorModel m, byte[] p, int off, int scan) {
			for (int i = 0; i < w; i++) {
				px[y * this.w + x + i] = m.getRGB(p[off + i] & 0xff);
			}
		}

		public void setPixels(int x, int y, int w, int h, ColorModel m, int[] p, int off, int scan) {
			for (int i = 0; i < w; i++) {
				px[y * this.w + x + i] = m.getRGB(p[off + i]);
			}
		}

		public void imageComplete(int status) {
			done = true;
		}

		public void setProperties(Hashtable props) {
		}

		public void setColorModel(ColorModel model) {
		}

		public void setHints(int hints) {
		}
	}

	/** prepareToRead(), with the tables its lookups by hidden names miss */
	static void prepareToRead(BaselineDecoder d, JpegMetadataReader jmr) {
		d.prepareToRead();
		for (int i = 0; i < jmr.getMarkerCount(0xc4); i++) {
			d.huffmanDecoder.putTables((DHTMarker) jmr.getMarker(0xc4, i));
		}
		for (int i = 0; i < jmr.getMarkerCount(0xdb); i++) {
			d.huffmanDecoder.putTables((DQTMarker) jmr.getMarker(0xdb, i));
		}
	}

	/** startProduction's set-up, then decodeFrame behind the licence check and the hidden-name lookups */
	static Grab behindCheck(BaselineDecoder d, JpegReader r) throws IOException {
		JpegMetadataReader jmr = r.getJpegMetadataReader();
		Grab g = new Grab();
		d.addConsumer(g);
		Rectangle roi = d.getRoi();
		d.setDimensions(roi == null ? d.getWidth() : roi.width, roi == null ? d.getHeight() : roi.height);
		prepareToRead(d, jmr);
		d.driMarker = (DRIMarker) jmr.getMarker(0xdd, 0);
		// checkResources() would be here
		d.mcuCol = 0;
		d.mcuRow = 0;
		try {
			d.decodeBuffer(new McuSource(d, new JpegInputStream(d.input.createInputStream(jmr.getMarker(0xda, 0).getOffset()))));
		} catch (ImageEndException e) {
		}
		d.finished = true;
		return g;
	}

	static Grab decode(byte[] data, int subsampling, Rectangle roi) throws IOException {
		JpegReader r = new JpegReader(data);
		r.setROI(0, roi);
		BaselineDecoder d = (BaselineDecoder) r.getProducer0(0);
		d.setSubsampling(subsampling);
		return behindCheck(d, r);
	}

	/** ImageIO's decoding as RGB; grey as it is stored (getRGB would take it for linear grey) */
	static int ref(BufferedImage ref, int x, int y) {
		if (ref.getType() == BufferedImage.TYPE_BYTE_GRAY) {
			return ref.getRaster().getSample(x, y, 0) * 0x10101;
		}
		return ref.getRGB(x, y);
	}

	/** the largest channel difference to ImageIO's decoding, over the given area of the image */
	static int maxDiff(int[] px, int pw, byte[] data, int x0, int y0, int w, int h) throws IOException {
		BufferedImage ref = ImageIO.read(new ByteArrayInputStream(data));
		int max = 0;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = px[y * pw + x], b = ref(ref, x0 + x, y0 + y);
				for (int s = 0; s < 24; s += 8) {
					max = Math.max(max, Math.abs((a >> s & 0xff) - (b >> s & 0xff)));
				}
			}
		}
		return max;
	}

	@Test
	public void opensAndReadsMarkers() throws IOException {
		byte[] data = jpeg(image(BufferedImage.TYPE_INT_RGB, false), 0.9f, 0, 0, 4);
		assertTrue(JpegReader.canRead(data));
		assertFalse(JpegReader.canRead(new byte[]{(byte) 0x89, 'P', 'N', 'G'}));
		JpegReader r = new JpegReader(new UIOStreamBuilder(data).create());
		assertEquals(W, r.getWidth(0));
		assertEquals(H, r.getHeight(0));
		assertEquals(3, r.getChannelCount(0));
		assertEquals(0xc0, r.getType());
		assertEquals(10, r.getColorInfo(0).getColorSpace());
		JpegMetadataReader jmr = r.getJpegMetadataReader();
		SOFMarker sof = jmr.getFrameHeader();
		assertSame(sof, r.getSof());
		assertEquals(2, sof.getMaxH());
		assertEquals(4, sof.getMCUsInRow());
		assertEquals(6, sof.getNb());
		assertEquals(4, ((DRIMarker) jmr.getMarker(0xdd, 0)).getRi());
		assertEquals(1, jmr.getMarkerCount(0xda));
		// marker names are hidden literals: a lookup by name finds nothing
		assertNull(jmr.getMarker(DQTMarker.NAME, 0));
		assertEquals(0, jmr.getMarkerCount(DHTMarker.NAME));
	}

	@Test
	public void resolutionFromTheApp0Density() throws IOException {
		byte[] data = jpeg(image(BufferedImage.TYPE_INT_RGB, true), 0.9f, 0, 0, 0);
		// ImageIO's APP0 first: units 0 (density 1 x 1) at 13, the densities at 14 and 16
		assertNull(new JpegReader(data).getXResolution(0));
		// units 1: 300 x 150 per inch; units 2: 118 x 118 per cm
		int[][] app0 = {{1, 300, 150}, {2, 118, 118}};
		double[][] perCm = {{30000 / 254.0, 15000 / 254.0}, {118, 118}};
		for (int i = 0; i < app0.length; i++) {
			data[13] = (byte) app0[i][0];
			data[14] = (byte) (app0[i][1] >> 8);
			data[15] = (byte) app0[i][1];
			data[17] = (byte) app0[i][2];
			JpegReader r = new JpegReader(data);
			Rational x = r.getXResolution(0), y = r.getYResolution(0);
			assertEquals(perCm[i][0], x.numerator / (double) x.denominator, 1e-9);
			assertEquals(perCm[i][1], y.numerator / (double) y.denominator, 1e-9);
			assertEquals("cm", r.getResolutionUnit(0));
		}
		// without an APP0
		data[3] = (byte) 0xef;
		JpegReader r = new JpegReader(data);
		assertNull(r.getYResolution(0));
		assertNull(r.getResolutionUnit(0));
	}

	@Test
	public void decodesGreyAndColourSamplings() throws IOException {
		// low quality: quantizer values above 127
		byte[] grey = jpeg(image(BufferedImage.TYPE_BYTE_GRAY, false), 0.02f, 0, 0, 0);
		assertEquals(12, new JpegReader(grey).getColorInfo(0).getColorSpace());
		assertTrue(maxDiff(decode(grey, 1, null).px, W, grey, 0, 0, W, H) <= 2);
		int[][] hv = {{1, 1}, {2, 1}, {2, 2}};
		for (int i = 0; i < hv.length; i++) {
			byte[] data = jpeg(image(BufferedImage.TYPE_INT_RGB, false), 0.9f, hv[i][0], hv[i][1], 0);
			assertTrue(i + "", maxDiff(decode(data, 1, null).px, W, data, 0, 0, W, H) <= 8);
		}
	}

	@Test
	public void decodesRestartIntervals() throws IOException {
		byte[] data = jpeg(image(BufferedImage.TYPE_INT_RGB, false), 0.9f, 0, 0, 3);
		assertTrue(maxDiff(decode(data, 1, null).px, W, data, 0, 0, W, H) <= 8);
	}

	@Test
	public void decodesScaled() throws IOException {
		byte[] data = jpeg(image(BufferedImage.TYPE_BYTE_GRAY, true), 0.9f, 0, 0, 0);
		BufferedImage ref = ImageIO.read(new ByteArrayInputStream(data));
		for (int s = 2; s <= 8; s *= 2) {
			Grab g = decode(data, s, null);
			assertEquals(W / s, g.w);
			for (int y = 0; y < H / s; y++) {
				for (int x = 0; x < W / s; x++) {
					int sum = 0;
					for (int i = 0; i < s * s; i++) {
						sum += ref(ref, x * s + i % s, y * s + i / s) & 0xff;
					}
					assertEquals(s + " " + x + " " + y, sum / (s * s), g.px[y * g.w + x] & 0xff, 4);
				}
			}
		}
	}

	@Test
	public void decodesRegionOfInterest() throws IOException {
		byte[] data = jpeg(image(BufferedImage.TYPE_INT_RGB, false), 0.9f, 0, 0, 0);
		int[] full = decode(data, 1, null).px;
		Rectangle roi = new Rectangle(19, 29, 30, 9);
		Grab g = decode(data, 1, roi);
		assertEquals(30, g.w);
		for (int y = 0; y < roi.height; y++) {
			for (int x = 0; x < roi.width; x++) {
				assertEquals(full[(roi.y + y) * W + roi.x + x], g.px[y * g.w + x]);
			}
		}
	}

	@Test
	public void roiDecoderDecodesTheAlignedRegion() throws IOException {
		byte[] data = jpeg(image(BufferedImage.TYPE_BYTE_GRAY, false), 0.9f, 0, 0, 0);
		int[] full = decode(data, 1, null).px;
		JpegReader r = new JpegReader(data);
		final int[] saved = new int[8];
		RoiBaselineDecoder d = new RoiBaselineDecoder(r.getInput(), r, new Rectangle(10, 17, 20, 9)) {
			protected void dispatchBlockEvent(String command) {
				saved[currentRow / 8]++;
			}
		};
		JpegMetadataReader jmr = r.getJpegMetadataReader();
		Grab g = new Grab();
		d.addConsumer(g);
		d.setDimensions(24, 16);
		prepareToRead(d, jmr);
		Marker sos = jmr.getMarker(0xda, 0);
		d.input.seek(sos.getOffset() + 2 + sos.getLength());
		d.huffmanDecoder.setSource(d.input);
		try {
			d.decodeBuffer(d.input, 0, data.length);
		} catch (ImageEndException e) {
		}
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 24; x++) {
				assertEquals(full[(16 + y) * W + 8 + x], g.px[y * 24 + x]);
			}
		}
		// the bits of the aligned ROI, blocks 1 to 3 of the block rows 2 and 3, are saved
		assertTrue(saved[2] >= 3 && saved[3] >= 3);
	}

	@Test
	public void nonSequentialScanKeepsTheAcCoefficients() throws IOException {
		byte[] data = jpeg(image(BufferedImage.TYPE_BYTE_GRAY, false), 0.9f, 0, 0, 0);
		JpegReader r = new JpegReader(data);
		BaselineDecoder d = (BaselineDecoder) r.getProducer0(0);
		d.huffmanDecoder.sequential = false;
		assertArrayEquals(decode(data, 1, null).px, behindCheck(d, r).px);
	}

	@Test
	public void restartIntervalZeroMeansNoRestarts() throws IOException {
		byte[] plain = jpeg(image(BufferedImage.TYPE_INT_RGB, false), 0.9f, 0, 0, 0);
		byte[] data = new byte[plain.length + 6];
		System.arraycopy(plain, 0, data, 0, 2);
		System.arraycopy(new byte[]{(byte) 0xff, (byte) 0xdd, 0, 4, 0, 0}, 0, data, 2, 6);
		System.arraycopy(plain, 2, data, 8, plain.length - 2);
		int[] px = decode(plain, 1, null).px;
		assertArrayEquals(px, decode(data, 1, null).px);
		JpegReader r = new JpegReader(data);
		ExtendedDecoder d = (ExtendedDecoder) r.createExtendedDecoder();
		Grab g = behindCheck(d, r);
		d.decodeFrame();
		assertArrayEquals(px, g.px);
	}

	@Test
	public void readsTwoSixteenBitQuantizationTables() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		out.writeShort(0xffdb);
		out.writeShort(2 + 2 * 129);
		for (int t = 0; t < 2; t++) {
			out.write(0x10 | t);
			for (int i = 0; i < 64; i++) {
				out.writeShort(1000 * t + i);
			}
		}
		out.writeShort(0xffd9);
		DQTMarker m = new DQTMarker(new UIOStreamBuilder(b.toByteArray()).create(), 0);
		m.readMarker();
		assertEquals(2, m.getTableCount());
		assertEquals(1, m.getTable(1).getTq());
		assertEquals(1063, m.getTable(1).getQnt()[63]);
	}

	@Test
	public void extendedDecoderKeepsQuantizedCoefficients() throws IOException {
		byte[] data = jpeg(image(BufferedImage.TYPE_BYTE_GRAY, false), 0.9f, 0, 0, 0);
		JpegReader r = new JpegReader(data);
		ExtendedDecoder d = (ExtendedDecoder) r.createExtendedDecoder();
		Grab g = behindCheck(d, r);
		assertEquals(0, g.px[0]);
		// finished: decodeFrame only turns the coefficients into pixels
		d.decodeFrame();
		assertArrayEquals(decode(data, 1, null).px, g.px);
		short[][] block = d.getDctImage().getMcu(0, 0)[0];
		int q = ((DQTMarker) r.getJpegMetadataReader().getMarker(0xdb, 0)).getTable(0).getQnt()[0];
		BufferedImage ref = ImageIO.read(new ByteArrayInputStream(data));
		int sum = 0;
		for (int i = 0; i < 64; i++) {
			sum += ref(ref, i % 8, i / 8) & 0xff;
		}
		assertEquals(sum / 64.0, block[0][0] * q / 8.0 + 128, q / 8.0 + 1);
	}

	@Test
	public void extendedDecoderCutsTheRegionOfInterest() throws IOException {
		byte[] data = jpeg(image(BufferedImage.TYPE_INT_RGB, false), 0.9f, 0, 0, 0);
		int[] full = decode(data, 1, null).px;
		JpegReader r = new JpegReader(data);
		Rectangle roi = new Rectangle(19, 29, 30, 9);
		r.setROI(0, roi);
		ExtendedDecoder d = (ExtendedDecoder) r.createExtendedDecoder();
		Grab g = behindCheck(d, r);
		d.decodeFrame();
		for (int y = 0; y < roi.height; y++) {
			for (int x = 0; x < roi.width; x++) {
				assertEquals(full[(roi.y + y) * W + roi.x + x], g.px[y * g.w + x]);
			}
		}
	}

	@Test
	public void joinsIccChunksBySequenceNumber() throws IOException {
		byte[] icc = ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData();
		byte[] data = jpeg(image(BufferedImage.TYPE_BYTE_GRAY, false), 0.9f, 0, 0, 0);
		int half = icc.length / 2;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		out.write(data, 0, 2);
		for (int seq = 2; seq > 0; seq--) {
			int off = seq == 1 ? 0 : half;
			int len = seq == 1 ? half : icc.length - half;
			out.write(0xff);
			out.write(0xe2);
			out.writeShort(16 + len);
			out.write("ICC_PROFILE".getBytes("US-ASCII"));
			out.write(new byte[]{0, (byte) seq, 2});
			out.write(icc, off, len);
		}
		out.write(data, 2, data.length - 2);
		JpegMetadataReader jmr = new JpegReader(b.toByteArray()).getJpegMetadataReader();
		ICCApp2 first = (ICCApp2) jmr.getMarker(0xe2, 0);
		assertEquals(2, first.getMarkerSequenceNumber());
		assertEquals(2, first.getMarkerCount());
		assertArrayEquals(icc, jmr.getICCProfile()[0]);
		assertEquals(0, new JpegReader(data).getJpegMetadataReader().getICCProfile().length);
	}

	@Test
	public void writesTableMarkersBack() throws IOException {
		byte[] data = jpeg(image(BufferedImage.TYPE_INT_RGB, false), 0.9f, 0, 0, 5);
		JpegMetadataReader jmr = new JpegReader(data).getJpegMetadataReader();
		int[] tags = {0xc4, 0xdb, 0xdd};
		for (int t = 0; t < tags.length; t++) {
			assertTrue(jmr.getMarkerCount(tags[t]) > 0);
			for (int i = 0; i < jmr.getMarkerCount(tags[t]); i++) {
				Marker m = jmr.getMarker(tags[t], i);
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				m.writeMarker(new DataOutputStream(b));
				int off = (int) m.getOffset();
				assertArrayEquals(Arrays.copyOfRange(data, off, off + 2 + m.getLength()), b.toByteArray());
			}
		}
	}

	@Test
	public void truncatedFile() throws IOException {
		byte[] data = jpeg(image(BufferedImage.TYPE_BYTE_GRAY, false), 0.9f, 0, 0, 0);
		int sos = (int) new JpegReader(data).getJpegMetadataReader().getMarker(0xda, 0).getOffset();
		try {
			new JpegReader(Arrays.copyOf(data, sos - 10));
			fail();
		} catch (IOException e) {
		}
		// cut in the scan: the rows before the cut are whole
		int[] full = decode(data, 1, null).px;
		int[] cut = decode(Arrays.copyOf(data, sos + (data.length - sos) / 2), 1, null).px;
		assertArrayEquals(Arrays.copyOf(full, 8 * W), Arrays.copyOf(cut, 8 * W));
	}

	@Test
	public void userDecodingStopsAtTheLicenceCheck() throws IOException {
		Grab g = new Grab();
		new JpegReader(jpeg(image(BufferedImage.TYPE_BYTE_GRAY, false), 0.9f, 0, 0, 0)).getProducer(0).startProduction(g);
		assertTrue(g.done);
		assertArrayEquals(new int[W * H], g.px);
	}
}
