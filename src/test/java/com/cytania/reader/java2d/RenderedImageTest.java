package com.cytania.reader.java2d;

import com.cytania.reader.ImageProcOptions;
import com.cytania.reader.RawImageReader;
import com.cytania.reader.gif.GIFReader;
import com.cytania.reader.jpeg.JpegReader;
import org.junit.Test;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import static org.junit.Assert.*;

/**
 * RenderedImages of readers. ImageProducerAdapter's licence counter stops the 13th production of a JVM:
 * each tile is one production, so the images are small.
 */
public class RenderedImageTest {

	static ImageProcOptions options(Object reader) {
		ImageProcOptions o = new ImageProcOptions();
		o.setSource(reader);
		return o;
	}

	static byte[] encode(BufferedImage img, String format) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	/**
	 * Drawing into ARGB compares every image as default RGB pixels, whatever its colour model.
	 */
	static int[] drawn(RenderedImage img) {
		BufferedImage out = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		g.drawRenderedImage(img, new AffineTransform());
		g.dispose();
		return out.getRGB(0, 0, out.getWidth(), out.getHeight(), null, 0, out.getWidth());
	}

	/** 21 x 13 in tiles of 8 x 8: the right and lower tiles reach past the image (6 productions, 1 more for the reference) */
	@Test(timeout = 20000)
	public void tiledImageOfGifShowsReaderPixels() throws IOException {
		BufferedImage src = new BufferedImage(21, 13, BufferedImage.TYPE_BYTE_INDEXED);
		for (int y = 0; y < 13; y++)
			for (int x = 0; x < 21; x++)
				src.setRGB(x, y, (x * 12) << 16 | (y * 19) << 8 | (x + y) * 5);
		GIFReader reader = new GIFReader(encode(src, "gif"));
		// Tiles are 8 x 8, and memMode 0 asks for the tiled image.
		RenderedImage img = MetadataUtils2.getAsRenderedImage(options(reader), new Integer(8), new Integer(8), new Integer(0));
		assertEquals(ReaderTiledImage.class, img.getClass());
		// 21 / 8 rounds up to 3 tile columns; 13 / 8 rounds up to 2 rows.
		assertEquals(3, img.getNumXTiles());
		assertArrayEquals((int[]) reader.getAsArray(0, true), drawn(img));
		assertArrayEquals(src.getRGB(0, 0, 21, 13, null, 0, 21), drawn(img));
	}

	/** the options pick frame 2 of an animated GIF and a region of it (1 production, 1 more for the reference) */
	@Test(timeout = 20000)
	public void optionsChooseTheFrameAndRegion() throws IOException {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageOutputStream out = ImageIO.createImageOutputStream(bytes);
		writer.setOutput(out);
		writer.prepareWriteSequence(null);
		BufferedImage[] frames = new BufferedImage[3];
		for (int f = 0; f < 3; f++) {
			frames[f] = new BufferedImage(12, 9, BufferedImage.TYPE_BYTE_INDEXED);
			for (int y = 0; y < 9; y++)
				for (int x = 0; x < 12; x++)
					frames[f].setRGB(x, y, (x * 20) << 16 | (y * 25) << 8 | f * 120);
			writer.writeToSequence(new IIOImage(frames[f], null, null), null);
		}
		writer.endWriteSequence();
		out.close();
		ImageProcOptions o = options(new GIFReader(bytes.toByteArray()));
		// Index 2 is the third frame. The region starts at (3, 2) and is 6 x 5.
		o.setIndex(2);
		o.setRoi(new Rectangle(3, 2, 6, 5));
		RenderedImage img = MetadataUtils2.getAsRenderedImage(o, new Integer(8), new Integer(8), new Integer(0));
		// The image is the size of the region, not of the frame.
		assertEquals(6, img.getWidth());
		assertArrayEquals(frames[2].getRGB(3, 2, 6, 5, null, 0, 6), drawn(img));
	}

	/** the image is produced once, on the thread the constructor starts, into tiles kept in memory */
	@Test(timeout = 20000)
	public void memoryCachedImageShowsReaderPixels() throws IOException {
		byte[] grey = new byte[20 * 13];
		for (int i = 0; i < grey.length; i++)
			grey[i] = (byte) (i * 3);
		MemoryCachedRenderedImage img = new MemoryCachedRenderedImage(new RawImageReader(20, 13, grey, false, 1), 0, 8, 8, null, new Point());
		// The rectangle crosses the tile edges at x = 8, x = 16 and y = 8.
		Raster data = img.getData(new Rectangle(3, 5, 15, 7));
		ColorModel cm = img.getColorModel();
		for (int y = 5; y < 12; y++) {
			for (int x = 3; x < 18; x++) {
				// With the origin at (0, 0), raster coordinates are image coordinates.
				int v = grey[y * 20 + x] & 0xff;
				assertEquals(0xff000000 | v << 16 | v << 8 | v, cm.getRGB(data.getDataElements(x, y, null)));
			}
		}
		int[] all = drawn(img);
		// all[20] is pixel (0, 1): 20 * 3 = 60 = 0x3c.
		assertEquals(0xff000000 | 0x3c3c3c, all[20]);
	}

	/** memMode picks the cache for JPEG readers only; JPEG pixels stop at the JPEG licence check */
	@Test(timeout = 20000)
	public void memModeChoosesTheCacheOfJpegReaders() throws IOException {
		BufferedImage src = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		JpegReader jpeg = new JpegReader(encode(src, "jpeg"));
		// memMode 1 picks the memory cache for a JPEG reader, and memMode 0 the tiled image.
		assertEquals(MemoryCachedRenderedImage.class, MetadataUtils2.getAsRenderedImage(options(jpeg), new Integer(8), new Integer(8), new Integer(1)).getClass());
		assertEquals(ReaderTiledImage.class, MetadataUtils2.getAsRenderedImage(options(jpeg), new Integer(8), new Integer(8), new Integer(0)).getClass());
		RawImageReader raw = new RawImageReader(1, 1, new byte[1], false, 1);
		// For other readers memMode 1 still gives the tiled image.
		assertEquals(ReaderTiledImage.class, MetadataUtils2.getAsRenderedImage(options(raw), new Integer(8), new Integer(8), new Integer(1)).getClass());
	}
}
