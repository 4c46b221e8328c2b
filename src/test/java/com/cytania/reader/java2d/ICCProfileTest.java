package com.cytania.reader.java2d;

import com.cytania.reader.ImageReader;
import com.cytania.reader.RawImageReader;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.tiff.TiffReader;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.*;

/**
 * ICC profile lookup in a TIFF tag and a JPEG APP2 segment; the PSD resource is in BufferedImageTest.
 */
public class ICCProfileTest {

	/**
	 * These bytes must come back unchanged from every source.
	 */
	static final byte[] ICC = ICC_Profile.getInstance(ColorSpace.CS_LINEAR_RGB).getData();

	/** one IFD: width 1, height 1, the ICC profile tag */
	static byte[] tiff() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		// Big-endian TIFF, with the first IFD at offset 8.
		o.writeBytes("MM");
		o.writeShort(42);
		o.writeInt(8);
		o.writeShort(3);
		o.writeShort(256);
		o.writeShort(3);
		o.writeInt(1);
		// A SHORT value is left-justified in the 4-byte field, so in big-endian order 1 << 16
		// holds the value 1.
		o.writeInt(1 << 16);
		o.writeShort(257);
		o.writeShort(3);
		o.writeInt(1);
		o.writeInt(1 << 16);
		// Tag 0x8773 holds the ICC profile, type 7 (UNDEFINED). Its offset 50 is 8 header bytes,
		// plus 2 for the count, plus 3 entries of 12 bytes, plus 4 for the next-IFD offset.
		o.writeShort(0x8773);
		o.writeShort(7);
		o.writeInt(ICC.length);
		o.writeInt(50);
		// A next-IFD offset of 0 ends the chain, and the profile follows at offset 50.
		o.writeInt(0);
		o.write(ICC);
		return b.toByteArray();
	}

	/** a JPEG by ImageIO with the profile in one APP2 segment after SOI */
	static byte[] jpeg() throws IOException {
		ByteArrayOutputStream img = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_GRAY), "jpeg", img);
		byte[] data = img.toByteArray();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		// SOI is copied first, so the APP2 segment comes right after it.
		o.write(data, 0, 2);
		o.writeShort(0xffe2);
		// The length counts itself (2), "ICC_PROFILE" (11), and its null byte, sequence number and
		// chunk count (3): 16 plus the profile.
		o.writeShort(16 + ICC.length);
		o.writeBytes("ICC_PROFILE");
		// The terminating null, then chunk 1 of 1 chunks.
		o.write(new byte[]{0, 1, 1});
		o.write(ICC);
		o.write(data, 2, data.length - 2);
		return b.toByteArray();
	}

	@Test(timeout = 20000)
	public void findsProfileOfEachSource() throws IOException {
		TiffReader tiff = new TiffReader(tiff());
		assertArrayEquals(ICC, MetadataUtils2.getICCProfile(tiff).getData());
		assertArrayEquals(ICC, MetadataUtils2.getICCProfile((ImageReader) tiff).getData());
		assertArrayEquals(ICC, MetadataUtils2.getICCProfile(new JpegReader(jpeg())).getData());
		assertArrayEquals(ICC, MetadataUtils2.getICCProfile(tiff()).getData());
		File f = File.createTempFile("icc", ".jpg");
		f.deleteOnExit();
		FileOutputStream out = new FileOutputStream(f);
		out.write(jpeg());
		out.close();
		assertArrayEquals(ICC, MetadataUtils2.getICCProfile(f).getData());
	}

	@Test(timeout = 20000)
	public void noProfile() throws IOException {
		ByteArrayOutputStream img = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_GRAY), "jpeg", img);
		assertNull(MetadataUtils2.getICCProfile(new JpegReader(img.toByteArray())));
		assertNull(MetadataUtils2.getICCProfile(new RawImageReader(1, 1, new byte[1], false, 1)));
	}
}
