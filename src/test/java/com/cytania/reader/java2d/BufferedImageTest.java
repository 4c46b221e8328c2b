package com.cytania.reader.java2d;

import com.cytania.reader.ImageProcOptions;
import com.cytania.reader.ps6.PSDReader;
import org.junit.Test;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import static org.junit.Assert.*;

/**
 * BufferedImage helpers on PSD files built in the test.
 */
public class BufferedImageTest {

	/** a PSD of w x 1 pixels, 8 bits, raw planes */
	static byte[] psd(int mode, int channels, int w, byte[] resources, byte[] planes) throws IOException {
		// Header: signature, version 1, six reserved bytes, channel count, height 1, width w,
		// depth 8, colour mode. The empty colour mode data follows, then the resources.
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		o.writeBytes("8BPS");
		o.writeShort(1);
		o.write(new byte[6]);
		o.writeShort(channels);
		o.writeInt(1);
		o.writeInt(w);
		o.writeShort(8);
		o.writeShort(mode);
		o.writeInt(0);
		o.writeInt(resources.length);
		o.write(resources);
		// Empty layer and mask section. Compression 0 means the raw planes follow at once, one
		// plane per channel, each w bytes.
		o.writeInt(0);
		o.writeShort(0);
		o.write(planes);
		return b.toByteArray();
	}

	/** image resource block with an empty name */
	static byte[] irb(int id, byte[] data) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		o.writeBytes("8BIM");
		o.writeShort(id);
		o.writeShort(0);
		o.writeInt(data.length);
		o.write(data);
		// The data is padded to an even length, while the size field keeps the unpadded length.
		if (data.length % 2 == 1)
			o.write(0);
		return b.toByteArray();
	}

	static ImageProcOptions options(PSDReader reader) {
		ImageProcOptions o = new ImageProcOptions();
		o.setSource(reader);
		return o;
	}

	/** CMYK from 0..1 ink amounts, for the test only */
	static class NaiveCmyk extends ColorSpace {
		NaiveCmyk() {
			super(TYPE_CMYK, 4);
		}

		public float[] toRGB(float[] c) {
			// k is the share of light left after black ink, so K = 1 gives black whatever C, M and
			// Y are.
			float k = 1 - c[3];
			return new float[]{(1 - c[0]) * k, (1 - c[1]) * k, (1 - c[2]) * k};
		}

		public float[] toCIEXYZ(float[] c) {
			return ColorSpace.getInstance(CS_sRGB).toCIEXYZ(toRGB(c));
		}

		public float[] fromRGB(float[] rgb) {
			throw new UnsupportedOperationException();
		}

		public float[] fromCIEXYZ(float[] xyz) {
			throw new UnsupportedOperationException();
		}
	}

	/** linear RGB 128 is sRGB 188 */
	@Test
	public void readsImageAndConvertsThroughItsProfile() throws IOException {
		byte[] profile = ICC_Profile.getInstance(ColorSpace.CS_LINEAR_RGB).getData();
		// The planes are R, G, B, two pixels each: pixel 0 is (128, 0, 0) and pixel 1 is (0, 128,
		// 128).
		byte[] rgb = {(byte) 128, 0, 0, (byte) 128, 0, (byte) 128};
		PSDReader reader = new PSDReader(psd(3, 3, 2, irb(0x40f, profile), rgb));
		BufferedImage asIs = (BufferedImage) MetadataUtils2.getAsBufferedImage(options(reader), false);
		assertArrayEquals(new int[]{0xff800000, 0xff008080}, asIs.getRGB(0, 0, 2, 1, null, 0, 2));
		BufferedImage srgb = (BufferedImage) MetadataUtils2.getAsBufferedImage(options(reader), true);
		// Linear 128/255 is about 0.502, which sRGB encodes as about 0.737, or 188 = 0xbc. Zero
		// stays zero.
		assertArrayEquals(new int[]{0xffbc0000, 0xff00bcbc}, srgb.getRGB(0, 0, 2, 1, null, 0, 2));
	}

	@Test
	public void wrapsArrays() {
		BufferedImage grey = (BufferedImage) MetadataUtils2.getAsBufferedImage(new byte[]{0, (byte) 128, (byte) 255}, new Dimension(3, 1));
		assertArrayEquals(new int[]{0xff000000, 0xff808080, 0xffffffff}, grey.getRGB(0, 0, 3, 1, null, 0, 3));
		// A 1-bit palette: index 0 is blue, index 1 is red.
		IndexColorModel bits = new IndexColorModel(1, 2, new byte[]{0, (byte) 255}, new byte[2], new byte[]{(byte) 255, 0});
		// 0x40 is 0100 0000, so the three pixels take the indices 0, 1, 0 from the high bits.
		BufferedImage packed = (BufferedImage) MetadataUtils2.getAsBufferedImage(new byte[]{0x40}, bits, new Dimension(3, 1));
		assertArrayEquals(new int[]{0xff0000ff, 0xffff0000, 0xff0000ff}, packed.getRGB(0, 0, 3, 1, null, 0, 3));
		int[] argb = {0x80ff0000, 0xff00ff00};
		BufferedImage ints = (BufferedImage) MetadataUtils2.getAsBufferedImage(argb, new Dimension(2, 1), true);
		assertArrayEquals(argb, ints.getRGB(0, 0, 2, 1, null, 0, 2));
		// half transparent red on blue
		MetadataUtils2.applyBackground(ints, Color.blue);
		// Alpha 0x80 gives about half of each colour: red 0x80, with blue's remaining share
		// rounding to 0x7e. The opaque green pixel keeps its value.
		assertArrayEquals(new int[]{0xff80007e, 0xff00ff00}, ints.getRGB(0, 0, 2, 1, null, 0, 2));
	}

	@Test
	public void readsCmykChannels() throws IOException {
		// planes C, M, Y, K, stored inverted (255: no ink): white, then full cyan
		byte[] cmyk = {(byte) 255, 0, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255};
		PSDReader reader = new PSDReader(psd(4, 4, 2, new byte[0], cmyk));
		BufferedImage img = (BufferedImage) MetadataUtils2.readCMYK(new NaiveCmyk(), options(reader));
		// With NaiveCmyk, no ink gives white and full cyan gives (0, 1, 1), that is 0xff00ffff.
		assertArrayEquals(new int[]{0xffffffff, 0xff00ffff}, img.getRGB(0, 0, 2, 1, null, 0, 2));
		// no profile in the image, no default profile
		assertNull(MetadataUtils2.readCMYK(options(reader)));
	}
}
