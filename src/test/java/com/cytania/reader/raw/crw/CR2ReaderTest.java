package com.cytania.reader.raw.crw;

import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.ImageReader;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.uio.UIOStreamBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.*;

/**
 * CR2 files built here: the TIFF header with the CR2 signature, IFD0 with the big JPEG in a strip, IFD1 with the
 * thumbnail JPEG, IFD2 with a lossless (SOF3) JPEG in a strip. The constructor checks the first entry of IFD0 (its
 * lookup name is a hidden literal), so Make comes first. The big JPEG is decoded behind the JPEG licence check.
 */
public class CR2ReaderTest {
	static byte[] BIG, THUMB;
	static final byte[] RAW = {-1, -40, -1, -61, 0, 11, 12, 0, 30, 0, 40, 1, 1, 0x11, 0, -1, -60, 0, 20, 0, 0, 1,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -38, 0, 8, 1, 1, 0, 1, 0, 0, 0, 0, 0, 0, -1, -39};

	@BeforeClass
	public static void jpegs() throws IOException {
		// The big JPEG takes the gradient from CRWReaderTest, so maxDiff compares varied pixels;
		// the thumbnail is black.
		BIG = CRWReaderTest.jpeg(48, 32);
		THUMB = jpeg(16, 8);
	}

	static byte[] jpeg(int w, int h) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpeg", out);
		return out.toByteArray();
	}

	static void entry(ByteBuffer b, int tag, int type, int count, int value) {
		b.putShort((short) tag).putShort((short) type).putInt(count).putInt(value);
	}

	static byte[] cr2(boolean makeFirst) {
		// The 300 spare bytes cover the 196 bytes before the JPEGs; copyOf trims the buffer to
		// what was written.
		ByteBuffer b = ByteBuffer.allocate(300 + BIG.length + THUMB.length + RAW.length).order(ByteOrder.LITTLE_ENDIAN);
		// Each IFD is a 2-byte count, 12 bytes per entry and a 4-byte next offset. IFD0 at 16 with
		// 6 entries ends at 94 (ifd1), IFD1 with 2 entries ends at 124 (ifd2), and IFD2 with 5
		// entries ends at 190 (make). big is then 196, after the six-byte "Canon\0".
		int ifd1 = 16 + 2 + 6 * 12 + 4, ifd2 = ifd1 + 2 + 2 * 12 + 4, make = ifd2 + 2 + 5 * 12 + 4;
		int big = make + 6, thumb = big + BIG.length, raw = thumb + THUMB.length;
		// The int after the CR2 signature holds IFD2's offset.
		b.put(new byte[]{'I', 'I', 42, 0, 16, 0, 0, 0, 'C', 'R', 2, 0}).putInt(ifd2).putShort((short) 6);
		if (makeFirst) {
			// The six-byte ASCII value does not fit in the 4-byte field, so the entry holds its
			// offset.
			entry(b, 0x10f, 2, 6, make);
		}
		entry(b, 0x100, 3, 1, 48);
		entry(b, 0x101, 3, 1, 32);
		if (!makeFirst) {
			entry(b, 0x10f, 2, 6, make);
		}
		entry(b, 0x103, 3, 1, 6);
		entry(b, 0x111, 4, 1, big);
		entry(b, 0x117, 4, 1, BIG.length);
		b.putInt(ifd1).putShort((short) 2);
		entry(b, 0x201, 4, 1, thumb);
		entry(b, 0x202, 4, 1, THUMB.length);
		// IFD1's next pointer leads to IFD2; IFD2's next offset of 0 ends the chain.
		b.putInt(ifd2).putShort((short) 5);
		entry(b, 0x100, 3, 1, 40);
		entry(b, 0x101, 3, 1, 30);
		entry(b, 0x103, 3, 1, 6);
		entry(b, 0x111, 4, 1, raw);
		entry(b, 0x117, 4, 1, RAW.length);
		b.putInt(0).put("Canon\0".getBytes()).put(BIG).put(THUMB).put(RAW);
		return Arrays.copyOf(b.array(), b.position());
	}

	/**
	 * With null data the file stays empty, ready for the save tests to write into.
	 */
	static File temp(byte[] data) throws IOException {
		File file = File.createTempFile("cr2", ".tmp");
		file.deleteOnExit();
		if (data != null) {
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
		}
		return file;
	}

	@Test
	public void opensTheTiffStructureAndItsJpegs() throws IOException {
		byte[] data = cr2(true);
		assertTrue(CR2Reader.canRead(data));
		File file = temp(data);
		CR2Reader[] readers = {new CR2Reader(data), new CR2Reader(file), new CR2Reader(file.getPath()), new CR2Reader(new UIOStreamBuilder(data).create())};
		for (int i = 0; i < readers.length; i++) {
			// Only IFD0 and IFD2 count as images: width 0 comes from IFD0 and height 1 from IFD2.
			assertEquals(2, readers[i].getImageCount());
			assertEquals(48, readers[i].getWidth(0));
			assertEquals(30, readers[i].getHeight(1));
		}
		CR2Reader reader = readers[0];
		ImageReader thumb = reader.getThumbnail();
		assertTrue(thumb instanceof JpegReader);
		assertEquals(16, thumb.getWidth(0));
		assertEquals(8, reader.getImageReader().getHeight(0));
		ImageProducerAdapter producer = reader.getProducer0(0);
		assertEquals(48, producer.getWidth());
		assertEquals(32, producer.getHeight());
		assertTrue(CRWReaderTest.maxDiff(producer, BIG) <= 8);
		// the lossless raw JPEG is not decoded
		assertNull(reader.getProducer0(1));
	}

	@Test
	public void savesTheEmbeddedJpegs() throws IOException {
		CR2Reader reader = new CR2Reader(cr2(true));
		File file = temp(null);
		assertTrue(reader.saveImage(0, file.getPath()));
		assertArrayEquals(BIG, Files.readAllBytes(file.toPath()));
		assertTrue(reader.saveThumbnail(file.getPath()));
		assertArrayEquals(THUMB, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void fileWithTheUsualFirstEntryIsRejected() {
		// IFD0 starts with ImageWidth, as in a camera's CR2: the hidden-name lookup finds it, no Make string
		try {
			new CR2Reader(cr2(false));
			fail();
		} catch (Exception e) {
		}
	}

	@Test
	public void truncatedFile() throws IOException {
		byte[] data = cr2(true);
		// Cuts off the raw and thumbnail data and the last 20 bytes of the big JPEG, so both
		// embedded JPEGs run past the end while the IFDs still parse.
		CR2Reader reader = new CR2Reader(Arrays.copyOf(data, data.length - RAW.length - THUMB.length - 20));
		try {
			reader.saveImage(0, temp(null).getPath());
			fail();
		} catch (IOException e) {
		}
		try {
			reader.getThumbnail();
			fail();
		} catch (IOException e) {
		}
	}
}
