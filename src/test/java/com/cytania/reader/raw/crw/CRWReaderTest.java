package com.cytania.reader.raw.crw;

import com.cytania.reader.ArrayImageConsumer;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.jpeg.JpegTestAccess;
import com.cytania.uio.UIOStreamBuilder;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import static org.junit.Assert.*;

/**
 * CRW files built here: the CIFF header, then a heap with the records and, at its end, the record table.
 * The embedded JPEGs are decoded behind the JPEG licence check (JpegTestAccess) and compared with ImageIO's decoding.
 */
public class CRWReaderTest {
	static final int[] W = {40, 20, 8}, H = {30, 16, 6};

	static byte[] jpeg(int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, x * 5 << 16 | y * 7);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpeg", out);
		return out.toByteArray();
	}

	/** the largest channel difference between the decoder's pixels, decoded behind the JPEG licence check, and ImageIO's */
	static int maxDiff(ImageProducer decoder, byte[] jpeg) throws IOException {
		ArrayImageConsumer c = new ArrayImageConsumer(true);
		JpegTestAccess.decode(decoder, new JpegReader(jpeg), c);
		c.imageComplete(ImageConsumer.STATICIMAGEDONE);
		int[] px = (int[]) c.getArray();
		BufferedImage ref = ImageIO.read(new ByteArrayInputStream(jpeg));
		assertEquals(ref.getWidth() * ref.getHeight(), px.length);
		int max = 0;
		for (int i = 0; i < px.length; i++) {
			int b = ref.getRGB(i % ref.getWidth(), i / ref.getWidth());
			for (int s = 0; s < 24; s += 8) {
				max = Math.max(max, Math.abs((px[i] >> s & 0xff) - (b >> s & 0xff)));
			}
		}
		return max;
	}

	/** a CRW with the given records; the first is a record of another kind */
	static byte[] crw(int[] tags, byte[][] records) throws IOException {
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		f.write(new byte[]{'I', 'I', 26, 0, 0, 0, 'H', 'E', 'A', 'P', 'C', 'C', 'D', 'R', 2, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0});
		f.write(new byte[]{1, 2, 3, 4});
		ByteBuffer table = ByteBuffer.allocate(2 + 10 * (tags.length + 1) + 4).order(ByteOrder.LITTLE_ENDIAN);
		table.putShort((short) (tags.length + 1)).putShort((short) 0x0805).putInt(4).putInt(0);
		for (int i = 0; i < tags.length; i++) {
			table.putShort((short) tags[i]).putInt(records[i].length).putInt(f.size() - 26);
			f.write(records[i]);
		}
		table.putInt(f.size() - 26);
		f.write(table.array());
		return f.toByteArray();
	}

	static byte[] crw() throws IOException {
		return crw(new int[]{0x2005, 0x2007, 0x2008}, new byte[][]{jpeg(W[0], H[0]), jpeg(W[1], H[1]), jpeg(W[2], H[2])});
	}

	@Test
	public void opensTheImagesOfTheHeap() throws IOException {
		byte[] data = crw();
		assertTrue(CRWReader.canRead(data));
		assertFalse(CRWReader.canRead(Arrays.copyOf(data, 10)));
		File file = File.createTempFile("crw", ".crw");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		CRWReader[] readers = {new CRWReader(data), new CRWReader(file), new CRWReader(new UIOStreamBuilder(data).create())};
		for (int r = 0; r < readers.length; r++) {
			assertEquals(3, readers[r].getImageCount());
			for (int i = 0; i < 3; i++) {
				assertTrue(readers[r].getImageReader(i) instanceof JpegReader);
				assertEquals(W[i], readers[r].getWidth(i));
				assertEquals(H[i], readers[r].getHeight(i));
			}
		}
		for (int i = 0; i < 3; i++) {
			assertTrue(maxDiff(((JpegReader) readers[0].getImageReader(i)).getProducer0(0), jpeg(W[i], H[i])) <= 8);
		}
	}

	@Test
	public void thumbnailAndPreviewComeThroughReadImage() throws IOException {
		CRWReader reader = new CRWReader(crw());
		assertEquals(W[2], reader.getThumbnail().getWidth(null));
		assertEquals(H[1], reader.getPreview().getHeight(null));
	}

	@Test
	public void gettersWorkBeforeTheImageReaderIsAskedFor() throws IOException {
		byte[] data = crw();
		assertEquals(24, new CRWReader(data).getPixelSize(1));
		assertEquals(3, new CRWReader(data).getSamplesPerPixel(0));
		assertEquals(10, new CRWReader(data).getColorInfo(2).getColorSpace());
	}

	@Test
	public void rawOrMissingRecordGivesNoImage() throws IOException {
		// the raw data is no JPEG
		CRWReader reader = new CRWReader(crw(new int[]{0x2005, 0x2008}, new byte[][]{new byte[64], jpeg(W[2], H[2])}));
		assertNull(reader.getImageReader(0));
		assertEquals(-1, reader.getWidth(1));
		assertEquals(W[2], reader.getWidth(2));
	}

	@Test
	public void channelCountIsTheFramesOwn() throws IOException {
		// a preview without a thumbnail
		assertEquals(3, new CRWReader(crw(new int[]{0x2007}, new byte[][]{jpeg(W[1], H[1])})).getChannelCount(1));
	}

	@Test(expected = IOException.class)
	public void truncatedFile() throws IOException {
		byte[] data = crw();
		new CRWReader(Arrays.copyOf(data, data.length - 30));
	}
}
