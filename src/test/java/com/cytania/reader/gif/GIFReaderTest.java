package com.cytania.reader.gif;

import com.cytania.java.Rectangle;
import com.cytania.reader.ArrayImageConsumer;
import org.junit.Test;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import static org.junit.Assert.*;

/**
 * GIFs written by javax.imageio; every decoded pixel is compared with the written palette colour.
 * Fewer than 13 productions in all: the 13th of a JVM meets the licence check.
 */
public class GIFReaderTest {

	/**
	 * Two colours use TYPE_BYTE_BINARY so the writer emits 1-bit data. The seed varies the palette
	 * and pixels, and the byte casts wrap.
	 */
	static BufferedImage image(int w, int h, int colors, int seed, boolean random) {
		byte[] r = new byte[colors], g = new byte[colors], b = new byte[colors];
		for (int i = 0; i < colors; i++) {
			r[i] = (byte) (i * 37 + seed);
			g[i] = (byte) (i * 91 + 3 * seed);
			b[i] = (byte) (255 - i * 13);
		}
		IndexColorModel cm = new IndexColorModel(8, colors, r, g, b);
		BufferedImage im = new BufferedImage(w, h, colors == 2 ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_BYTE_INDEXED, cm);
		Random rnd = new Random(seed);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				im.getRaster().setSample(x, y, 0, random ? rnd.nextInt(colors) : (x * 7 + y * 3 + seed) % colors);
		return im;
	}

	/** frame 0: 16 colours (global table), delay 10, comment and application extension;
	 * frame 1: 200 colours (local table) at 5,2, interlaced, transparent index 3, delay 11 */
	static byte[] twoFrames(BufferedImage[] frames) throws IOException {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageOutputStream out = ImageIO.createImageOutputStream(bytes);
		writer.setOutput(out);
		writer.prepareWriteSequence(null);
		for (int f = 0; f < 2; f++) {
			ImageWriteParam param = writer.getDefaultWriteParam();
			// Only frame 1 is written interlaced, the writer's default progressive mode.
			param.setProgressiveMode(f == 1 ? ImageWriteParam.MODE_DEFAULT : ImageWriteParam.MODE_DISABLED);
			IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(frames[f]), param);
			String format = meta.getNativeMetadataFormatName();
			IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
			IIOMetadataNode gce = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
			gce.setAttribute("delayTime", "" + (10 + f));
			gce.setAttribute("disposalMethod", "restoreToBackgroundColor");
			// Index 3 is set on both frames but counts only where the flag is TRUE.
			gce.setAttribute("transparentColorFlag", f == 1 ? "TRUE" : "FALSE");
			gce.setAttribute("transparentColorIndex", "3");
			IIOMetadataNode id = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
			id.setAttribute("imageLeftPosition", "" + 5 * f);
			id.setAttribute("imageTopPosition", "" + 2 * f);
			if (f == 0) {
				IIOMetadataNode app = new IIOMetadataNode("ApplicationExtension");
				app.setAttribute("applicationID", "NETSCAPE");
				app.setAttribute("authenticationCode", "2.0");
				// NETSCAPE block: sub-block 1 with loop count 0.
				app.setUserObject(new byte[] { 1, 0, 0 });
				IIOMetadataNode apps = new IIOMetadataNode("ApplicationExtensions");
				apps.appendChild(app);
				root.appendChild(apps);
				IIOMetadataNode comment = new IIOMetadataNode("CommentExtension");
				comment.setAttribute("value", "a comment");
				IIOMetadataNode comments = new IIOMetadataNode("CommentExtensions");
				comments.appendChild(comment);
				root.appendChild(comments);
			}
			// The edited tree has no effect until it is set back into the metadata.
			meta.setFromTree(format, root);
			writer.writeToSequence(new IIOImage(frames[f], null, meta), param);
		}
		// Writes the GIF trailer.
		writer.endWriteSequence();
		out.close();
		return bytes.toByteArray();
	}

	static byte[] single(BufferedImage im) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// ImageIO.write returns false when no writer takes the image.
		assertTrue(ImageIO.write(im, "gif", bytes));
		return bytes.toByteArray();
	}

	static void assertPixels(BufferedImage expected, int transparent, int[] argb) {
		int w = expected.getWidth();
		assertEquals(w * expected.getHeight(), argb.length);
		for (int i = 0; i < argb.length; i++) {
			int rgb = expected.getRGB(i % w, i / w);
			// A transparent index is expected with alpha 0 and its RGB kept; -1 means none.
			if (expected.getRaster().getSample(i % w, i / w, 0) == transparent)
				rgb &= 0xFFFFFF;
			assertEquals("pixel " + i, rgb, argb[i]);
		}
	}

	/**
	 * 16 colours need 4 bits, and 200 need 8. Being a field, the frames are rebuilt for each test.
	 */
	BufferedImage[] frames = { image(20, 10, 16, 0, false), image(21, 11, 200, 1, false) };

	@Test
	public void opensFramesAndTheirExtensions() throws IOException {
		byte[] data = twoFrames(frames);
		GIFReader reader = new GIFReader(data);
		assertEquals(2, reader.getImageCount());
		assertEquals(5, reader.getLeft(1));
		assertEquals(2, reader.getTop(1));
		assertEquals(21, reader.getWidth(1));
		assertEquals(11, reader.getHeight(1));
		assertEquals(4, reader.getPixelSize(0));
		assertEquals(8, reader.getPixelSize(1));
		assertEquals(3, reader.getChannelCount(0));
		// The frame with a transparent colour gets a fourth channel.
		assertEquals(4, reader.getChannelCount(1));
		GIFPage page = reader.getPage(0);
		// 0xFE labels comment, 0xFF application and 0xF9 graphic control extensions.
		assertEquals(1, page.getExtensionBlockCount(0xFE));
		assertEquals(1, page.getExtensionBlockCount(0xFF));
		GraphicColorExtension gce = (GraphicColorExtension) page.getExtensionBlock(0xF9, 0);
		assertEquals(10, gce.getDelayTime());
		assertEquals(GraphicColorExtension.DISPOSAL_RESTORE_BACKGROUND, gce.getDisposalMethod());
		assertFalse(gce.useTransparentColor());
		gce = (GraphicColorExtension) reader.getPage(1).getExtensionBlock(0xF9, 0);
		assertEquals(11, gce.getDelayTime());
		assertTrue(gce.useTransparentColor());
		assertEquals(3, gce.getTransparentColorIndex());
	}

	@Test
	public void decodesEveryPixelOfEachFrame() throws IOException {
		GIFReader reader = new GIFReader(twoFrames(frames));
		assertTrue(reader.getPage(1).imageDescriptor.isInterlaced());
		assertPixels(frames[0], -1, (int[]) reader.getAsArray(0, true));
		assertPixels(frames[1], 3, (int[]) reader.getAsArray(1, true));
	}

	@Test
	public void decodesOneBitRowsAndTwelveBitCodes() throws IOException {
		BufferedImage bilevel = image(33, 17, 2, 2, true);
		assertPixels(bilevel, -1, (int[]) new GIFReader(single(bilevel)).getAsArray(0, true));
		BufferedImage noisy = image(300, 200, 256, 3, true); // fills the code table: 12-bit codes, clear codes
		assertPixels(noisy, -1, (int[]) new GIFReader(single(noisy)).getAsArray(0, true));
	}

	@Test
	public void readModesOfAGlobalTablePage() throws IOException {
		byte[] data = single(frames[0]);
		// 6 signature bytes and 7 screen bytes make 13, plus 16 x 3 global table bytes; ~7 clears
		// the low three bits, which in the descriptor hold the local table size.
		data[13 + 48 + 9] &= ~7; // descriptor bits 0 (no local table), as many writers put them
		GIFReader reader = new GIFReader(data);
		assertEquals(4, reader.getBitsPerSample(0)[0]);
		ArrayImageConsumer red = new ArrayImageConsumer(true);
		// Mode 1 gives the red channel as grey, and mode 7 full colour, as the loop checks.
		reader.getProducer(0, 1).startProduction(red);
		ArrayImageConsumer rgb = new ArrayImageConsumer(true);
		reader.getProducer(0, 7).startProduction(rgb);
		int[] grey = (int[]) red.getArray();
		int[] colour = (int[]) rgb.getArray();
		for (int i = 0; i < colour.length; i++) {
			assertEquals(frames[0].getRGB(i % 20, i / 20), colour[i]);
			assertEquals(0x10101 * ((colour[i] >> 16) & 0xFF) | 0xFF000000, grey[i]);
		}
	}

	@Test
	public void roiCutsTheFrame() throws IOException {
		BufferedImage bilevel = image(33, 17, 2, 4, true);
		GIFReader reader = new GIFReader(single(bilevel));
		// The 5 x 4 region at 3,2 must equal the same sub-image.
		reader.setROI(0, new Rectangle(3, 2, 5, 4));
		assertPixels(bilevel.getSubimage(3, 2, 5, 4), -1, (int[]) reader.getAsArray(0, true));
	}

	@Test
	public void extensionBeforeTrailerMakesNoPage() throws IOException {
		byte[] data = single(frames[0]);
		byte[] more = new byte[data.length + 6];
		System.arraycopy(data, 0, more, 0, data.length - 1);
		// Replaces the trailer with a one-byte comment extension and a new trailer 0x3B; an
		// extension without an image must not count as a page.
		System.arraycopy(new byte[] { 0x21, (byte) 0xFE, 1, 'c', 0, 0x3B }, 0, more, data.length - 1, 6);
		assertEquals(1, new GIFReader(more).getImageCount());
	}

	@Test(expected = IOException.class)
	public void truncatedFileFailsToOpen() throws IOException {
		byte[] data = single(frames[1]);
		// Half of the file; opening must fail with IOException.
		byte[] cut = new byte[data.length / 2];
		System.arraycopy(data, 0, cut, 0, cut.length);
		new GIFReader(cut);
	}
}
