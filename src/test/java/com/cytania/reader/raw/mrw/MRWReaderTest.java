package com.cytania.reader.raw.mrw;

import org.junit.Test;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;

import static org.junit.Assert.*;

/**
 * MRW files built here: the MRM block holding PRD, TTW (a small TIFF), WBG, RIF and PAD, then the 12-bit mosaic.
 */
public class MRWReaderTest {
	static final int W = 6, H = 4;

	/**
	 * Block header: a zero byte, a three-letter tag and a big-endian payload length.
	 */
	static void block(DataOutputStream out, String tag, byte[] payload) throws IOException {
		out.write(0);
		out.writeBytes(tag);
		out.writeInt(payload.length);
		out.write(payload);
	}

	/** samples in rows as stored; packed: 12 bits, else 16; wb: R, G, G, B gains times 256 */
	static byte[] mrw(int[] samples, boolean packed, int pattern, int[] wb) throws IOException {
		ByteArrayOutputStream blocks = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(blocks);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream p = new DataOutputStream(b);
		p.writeBytes("21810002");
		// Height in the upper 16 bits and width in the lower 16; the same value is written twice.
		p.writeInt(H << 16 | W);
		p.writeInt(H << 16 | W);
		// The storage bits (12 or 16), then 12 data bits, then the mode byte matching packed or
		// unpacked data.
		p.writeInt((packed ? 12 : 16) << 24 | 12 << 16 | (packed ? 0x59 : 0x52) << 8);
		p.writeInt(pattern);
		block(out, "PRD", b.toByteArray());
		b.reset();
		// A big-endian TIFF with its IFD at 8 and one entry: Make, type 2, count 8, at offset 26.
		// 26 is 8 + 2 + 12 + 4, where "Minolta\0" follows the IFD.
		p.writeBytes("MM");
		p.writeInt(42 << 16);
		p.writeInt(8 << 16 | 1);
		p.writeInt(0x010f0002);
		p.writeInt(8);
		p.writeInt(26);
		p.writeInt(0);
		p.writeBytes("Minolta\0");
		block(out, "TTW", b.toByteArray());
		b.reset();
		p.writeInt(0x02020202);
		for (int i = 0; i < 4; i++) {
			p.writeShort(wb[i]);
		}
		block(out, "WBG", b.toByteArray());
		block(out, "RIF", new byte[]{1, 2, 3});
		block(out, "PAD", new byte[5]);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataOutputStream f = new DataOutputStream(file);
		block(f, "MRM", blocks.toByteArray());
		// Packs each pair into three bytes, with write keeping the low 8 bits. For example 0xabc
		// and 0xdef become 0xab, 0xcd, 0xef.
		for (int i = 0; i < samples.length; i += 2) {
			if (packed) {
				f.write(samples[i] >> 4);
				f.write(samples[i] << 4 | samples[i + 1] >> 8);
				f.write(samples[i + 1]);
			} else {
				f.writeShort(samples[i]);
				f.writeShort(samples[i + 1]);
			}
		}
		return file.toByteArray();
	}

	static class Grab implements ImageConsumer {
		int w;
		int h;
		int[] px;
		int status = -1;

		public void setDimensions(int w, int h) {
			this.w = w;
			this.h = h;
			px = new int[w * h];
		}

		/**
		 * Byte pixels fail the test; the producers must deliver int pixels.
		 */
		public void setPixels(int x, int y, int w, int h, ColorModel m, byte[] p, int off, int scan) {
			fail();
		}

		/**
		 * Copies w values at (x, y), so this expects one row per call.
		 */
		public void setPixels(int x, int y, int w, int h, ColorModel m, int[] p, int off, int scan) {
			System.arraycopy(p, off, px, y * this.w + x, w);
		}

		public void imageComplete(int status) {
			this.status = status;
		}

		public void setProperties(Hashtable props) {
		}

		public void setColorModel(ColorModel model) {
		}

		public void setHints(int hints) {
		}
	}

	/** a mosaic of one value per colour: R at even rows and columns, B at odd ones, G elsewhere */
	static int[] flat(int r, int g, int b, boolean gbrg) {
		int[] s = new int[W * H];
		for (int i = 0; i < s.length; i++) {
			// The gbrg shift of one row makes the first row G B G B, matching pattern 4; otherwise
			// the rows start R G as with pattern 1.
			int x = i % W, y = i / W + (gbrg ? 1 : 0);
			s[i] = (x + y) % 2 == 1 ? g : x % 2 == 0 ? r : b;
		}
		return s;
	}

	@Test
	public void readsTheBlockChain() throws IOException {
		byte[] data = mrw(new int[W * H], true, 1, new int[]{512, 256, 256, 384});
		assertTrue(MRWReader.canRead(data));
		assertFalse(MRWReader.canRead(new byte[]{0, 'M', 'R', 'X'}));
		MRWReader reader = new MRWReader(data);
		assertEquals(W, reader.getWidth(0));
		assertEquals(H, reader.getHeight(0));
		assertEquals("Minolta", reader.ttwBlock.tiffReader.getIFD(0).get.make());
		// Gains are value / 256, so R = 2, G = 1, B = 1.5, and 2 / (2 + 1 + 1.5) = 2 / 4.5.
		assertEquals(2 / 4.5f, reader.wbgBlock.wbCoefficients[0], 1e-6);
		assertArrayEquals(new byte[]{1, 2, 3}, reader.rifBlock.payload);
		// The 24 samples packed at 12 bits take 36 bytes at the end of the file.
		assertEquals(data.length - W * H * 3 / 2, reader.dataOffset);
	}

	@Test
	public void bayerGivesThe12BitMosaic() throws IOException {
		int[] samples = new int[W * H];
		for (int i = 0; i < samples.length; i++) {
			// Multiplying by 171 and masking gives varied 12-bit values.
			samples[i] = i * 171 & 0xfff;
		}
		for (int packed = 0; packed < 2; packed++) {
			Grab g = new Grab();
			new MRWReader(mrw(samples, packed == 1, 1, new int[]{256, 256, 256, 256})).getBayer().startProduction(g);
			assertEquals(ImageConsumer.STATICIMAGEDONE, g.status);
			assertArrayEquals(samples, g.px);
		}
	}

	@Test
	public void demosaicsWithTheWhiteBalance() throws IOException {
		for (int gbrg = 0; gbrg < 2; gbrg++) {
			byte[] data = mrw(flat(1000, 2000, 1500, gbrg == 1), true, gbrg == 1 ? 4 : 1, new int[]{512, 256, 256, 384});
			Grab g = new Grab();
			new MRWReader(data).getProducer0(0).startProduction(g);
			assertEquals(W, g.w);
			int[] expected = new int[W * H];
			// gains 2, 1, 1.5 relative to green; 12 to 8 bits
			Arrays.fill(expected, 0xff000000 | (2000 >> 4) * 0x10100 | 2250 >> 4);
			assertArrayEquals(expected, g.px);
		}
	}

	@Test
	public void truncatedFile() throws IOException {
		byte[] data = mrw(new int[W * H], true, 1, new int[]{256, 256, 256, 256});
		// With two mosaic bytes missing the constructor still succeeds, but neither the mosaic nor
		// the image is produced.
		MRWReader reader = new MRWReader(Arrays.copyOf(data, data.length - 2));
		assertNull(reader.getBayer());
		assertNull(reader.getProducer0(0));
		try {
			// 60 bytes end inside the block chain, so the constructor must throw.
			new MRWReader(Arrays.copyOf(data, 60));
			fail();
		} catch (IOException e) {
		}
	}
}
