package com.cytania.reader.tiff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cytania.reader.pro.ColorTable;
import com.cytania.reader.tiff.type.Compression;
import com.cytania.reader.tiff.type.PhotometricInterpretation;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JTree;

import org.junit.Test;

public class TiffReaderTest {

	/** Writes the images as the pages of a TIFF; fields[i], if given, is added to the IFD of image i. */
	static byte[] tiff(BufferedImage[] images, TIFFField[] fields) throws Exception {
		ImageWriter w = ImageIO.getImageWritersByFormatName("tiff").next();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageOutputStream ios = ImageIO.createImageOutputStream(bos);
		w.setOutput(ios);
		w.prepareWriteSequence(null);
		for (int i = 0; i < images.length; i++) {
			TIFFDirectory dir = TIFFDirectory.createFromMetadata(w.getDefaultImageMetadata(
					ImageTypeSpecifier.createFromRenderedImage(images[i]), w.getDefaultWriteParam()));
			if (fields != null && fields[i] != null) {
				dir.addTIFFField(fields[i]);
			}
			w.writeToSequence(new IIOImage(images[i], null, dir.getAsMetadata()), null);
		}
		w.endWriteSequence();
		ios.close();
		return bos.toByteArray();
	}

	static BufferedImage image(int w, int h, int type) {
		BufferedImage b = new BufferedImage(w, h, type);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				b.setRGB(x, y, x * 40 << 16 | y * 30 << 8 | 77);
			}
		}
		return b;
	}

	static TIFFField newSubfileType(int value) {
		return new TIFFField(BaselineTIFFTagSet.getInstance().getTag(254), TIFFTag.TIFF_LONG, 1, new long[] { value });
	}

	@Test
	public void readsPagesWithTheirValues() throws Exception {
		byte[] data = tiff(new BufferedImage[] { image(6, 4, BufferedImage.TYPE_INT_RGB), image(5, 3, BufferedImage.TYPE_BYTE_GRAY) }, null);
		File file = File.createTempFile("pages", ".tif");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		byte[] shifted = new byte[data.length + 3];
		System.arraycopy(data, 0, shifted, 3, data.length);
		TiffReader[] readers = { new TiffReader(data), new TiffReader(file), new TiffReader(shifted, 3) };
		for (int k = 0; k < readers.length; k++) {
			TiffReader r = readers[k];
			assertEquals(2, r.getTopIFDCount());
			assertEquals(2, r.getIFDCount());
			assertEquals(2, r.getImageCount());
			assertEquals(0, r.getThumbnailCount());
			assertEquals(6, r.getWidth(0));
			assertEquals(4, r.getHeight(0));
			assertEquals(3, r.getChannelCount(0));
			assertArrayEquals(new int[] { 8, 8, 8 }, r.getBitsPerSample(0));
			assertEquals(24, r.getPixelSize(0));
			assertEquals(7, r.getAvailableChannels(0));
			assertEquals(5, r.getWidth(1));
			assertEquals(1, r.getSamplesPerPixel(1));
			assertEquals(0x40000, r.getOriginalChannels(1));
			assertEquals(1, r.getXResolution(1).numerator);
			assertEquals(1, r.getYResolution(1).denominator);
			assertEquals(12, r.getColorInfo(1).getColorSpace());
		}
		ImageFileDirectory ifd = readers[0].getTopLevelIFDs()[0];
		assertSame(ifd, readers[0].getIFD(0));
		assertSame(Compression.UNCOMPRESSED, ifd.get.compression());
		assertSame(PhotometricInterpretation.PI_RGB, ifd.get.photometricInterpretation());
		// the strips hold the pixels row by row
		int[] counts = ifd.get.stripByteCounts(), offsets = ifd.get.stripOffsets();
		assertEquals(counts.length, offsets.length);
		assertEquals(ifd.get.rowsPerStrip() * 6 * 3, counts[0]);
		assertEquals(5 * 40, data[offsets[0] + 3 * 5] & 255);
		assertEquals(3 * 30, data[offsets[offsets.length - 1] + counts[counts.length - 1] - 2] & 255);
		assertEquals(6, ((short[]) ifd.getEntryByTag(0x100).getValue())[0]);
		assertEquals(0x115, ifd.getEntry(IFDEntryMeta.SAMPLES_PER_PIXEL).getTag());
		assertNull(ifd.get.tileOffsets());
		assertEquals(0, ifd.get.tileWidth());
	}

	/**
	 * Hand-built big-endian TIFF: IFD0 (page 4x2) with a SubIFD (2x1 thumbnail), IFD1 (page 4x2).
	 */
	static byte[] subIfdTiff(int nextOfIfd1) {
		ByteBuffer b = ByteBuffer.allocate(208);
		b.put(new byte[] { 'M', 'M', 0, 42, 0, 0, 0, 8 });
		ifd(b, 8, new int[][] { { 0xfe, 4, 2 }, { 0x100, 3, 4 }, { 0x101, 3, 2 }, { 0x111, 4, 200 }, { 0x117, 4, 8 }, { 0x14a, 4, 100 } }, 150);
		ifd(b, 100, new int[][] { { 0xfe, 4, 1 }, { 0x100, 3, 2 }, { 0x101, 3, 1 } }, 0);
		ifd(b, 150, new int[][] { { 0xfe, 4, 2 }, { 0x100, 3, 4 }, { 0x101, 3, 2 } }, nextOfIfd1);
		return b.array();
	}

	static void ifd(ByteBuffer b, int pos, int[][] entries, int next) {
		b.position(pos);
		b.putShort((short) entries.length);
		for (int i = 0; i < entries.length; i++) {
			b.putShort((short) entries[i][0]).putShort((short) entries[i][1]).putInt(1);
			if (entries[i][1] == 3) {
				b.putShort((short) entries[i][2]).putShort((short) 0);
			} else {
				b.putInt(entries[i][2]);
			}
		}
		b.putInt(next);
	}

	@Test
	public void tellsSubIfdThumbnailsFromPages() throws Exception {
		TiffReader r = new TiffReader(subIfdTiff(0));
		assertEquals(2, r.getTopIFDCount());
		assertEquals(3, r.getIFDCount());
		assertEquals(2, r.getImageCount());
		assertEquals(1, r.getThumbnailCount());
		ImageFileDirectory ifd0 = r.getTopLevelIFD(0);
		assertTrue(ifd0.isPage());
		assertSame(ifd0.getIFDAt(0), r.getIFD(1));
		assertSame(r.getIFD(1), r.getThumbnailIFD(0));
		assertSame(r.getIFD(2), r.getImageIFD(1));
		assertEquals(2, r.getThumbnailIFD(0).get.imageWidth());
		// the tree view: the sub-IFD, then the 6 entries
		IFDNode node = IFDNode.create(ifd0, null);
		assertEquals(7, node.getChildCount());
		assertEquals(3, node.getChildAt(0).getChildCount());
		assertTrue(node.getChildAt(1).isLeaf());
		assertEquals(1 + 7, new JTree(node).getRowCount());
	}

	@Test
	public void brokenChainEndsTheReading() throws Exception {
		// the next IFD lies beyond the end, or is IFD0 again: the IFDs read so far stay
		assertEquals(3, new TiffReader(subIfdTiff(0x7fff0000)).getIFDCount());
		assertEquals(3, new TiffReader(subIfdTiff(8)).getIFDCount());
		// an entry whose value lies outside the input (400 bytes at 2) discards its IFD
		byte[] bad = subIfdTiff(0);
		bad[150 + 2 + 7] = 100;
		assertEquals(2, new TiffReader(bad).getIFDCount());
	}

	@Test
	public void paletteColorInfoHasTheColorMap() throws Exception {
		byte[] red = { 0, (byte) 255, 10, 20 }, green = { 0, 0, (byte) 200, 30 }, blue = { 0, 0, 0, (byte) 250 };
		BufferedImage im = new BufferedImage(4, 2, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(2, 4, red, green, blue));
		TiffReader r = new TiffReader(tiff(new BufferedImage[] { im }, null));
		assertEquals(0x20000, r.getOriginalChannels(0));
		ColorTable ct = r.getColorInfo(0).getColorTable();
		for (int i = 0; i < 4; i++) {
			assertEquals(0xff000000 | (red[i] & 255) << 16 | (green[i] & 255) << 8 | blue[i] & 255, ct.getRGB(i));
		}
	}

	@Test
	public void app13ThumbnailsOfTheImages() throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "jpeg", jpeg);
		int size = 28 + jpeg.size();
		ByteBuffer irb = ByteBuffer.allocate(12 + size + (size & 1));
		irb.put("8BIM".getBytes()).putShort((short) 1036).putShort((short) 0).putInt(size).putInt(1).putInt(4).putInt(3).putInt(12)
				.putInt(36).putInt(jpeg.size()).putShort((short) 24).putShort((short) 1).put(jpeg.toByteArray());
		TIFFField app13 = new TIFFField(new TIFFTag("", 0x8649, 1 << TIFFTag.TIFF_UNDEFINED), TIFFTag.TIFF_UNDEFINED, irb.capacity(), irb.array());
		// IFD0 is a reduced-resolution image, IFD1 the image with the resource blocks
		byte[] data = tiff(new BufferedImage[] { image(2, 2, BufferedImage.TYPE_BYTE_GRAY), image(6, 5, BufferedImage.TYPE_BYTE_GRAY) },
				new TIFFField[] { newSubfileType(1), app13 });
		TiffReader r = new TiffReader(data);
		assertEquals(1, r.getImageCount());
		assertEquals(1, r.getThumbnailCount());
		assertEquals(1, r.getImageIFD(0).getIRBs().length);
		assertEquals(4, r.getThumbnailForImage(0).getWidth(0));
		assertEquals(1, r.getApp13Thumbnails().length);
		assertEquals(3, r.getApp13Thumbnails()[0].getHeight(0));
	}
}
