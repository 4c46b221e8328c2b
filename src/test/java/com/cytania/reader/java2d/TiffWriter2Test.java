package com.cytania.reader.java2d;

import com.cytania.reader.tiff.ImageFileDirectory;
import com.cytania.reader.tiff.TiffUtils;
import com.cytania.reader.tiff.type.Compression;
import com.cytania.uio.bio.ByteArrayRandomAccessIO;
import org.junit.Test;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import static org.junit.Assert.*;

/**
 * write(File) stops at the licence check: the test writes what it writes after the check,
 * TiffUtils.saveIFD of the images' IFDs, to a byte array.
 */
public class TiffWriter2Test {

	@Test
	public void writesBufferedImages() throws IOException {
		int[] types = {BufferedImage.TYPE_INT_RGB, BufferedImage.TYPE_INT_ARGB, BufferedImage.TYPE_BYTE_GRAY, BufferedImage.TYPE_3BYTE_BGR};
		BufferedImage[] images = new BufferedImage[types.length];
		TiffWriter2 w = new TiffWriter2();
		ImageFileDirectory[] ifds = new ImageFileDirectory[types.length];
		for (int k = 0; k < types.length; k++) {
			// 11 x 6 = 66 pixels.
			images[k] = new BufferedImage(11, 6, types[k]);
			for (int i = 0; i < 66; i++) {
				// The alpha byte varies with i * 37 % 256. i * 0x30507 stays below 2^24 for i up
				// to 65, so it never reaches the alpha byte.
				images[k].setRGB(i % 11, i / 11, (i * 37 % 256) << 24 | i * 0x30507);
			}
			w.addImage(images[k], Compression.UNCOMPRESSED, 4);
			// The IFD for image k, before saveIFD chains them.
			ifds[k] = w.getCollection(k).createIFD();
		}
		ByteArrayRandomAccessIO out = new ByteArrayRandomAccessIO(100);
		TiffUtils.saveIFD(ifds, out);
		ImageReader r = (ImageReader) ImageIO.getImageReadersByFormatName("tiff").next();
		r.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(out.toByteArray())));
		// Each image must come back as its own IFD.
		assertEquals(4, r.getNumImages(true));
		for (int k = 0; k < types.length; k++) {
			BufferedImage got = r.read(k);
			for (int i = 0; i < 66; i++) {
				// Band 0 must match exactly as a raw sample and as ARGB. For types without alpha,
				// getRGB reports them opaque on both sides.
				assertEquals(k + " " + i, images[k].getRaster().getSample(i % 11, i / 11, 0), got.getRaster().getSample(i % 11, i / 11, 0));
				assertEquals(k + " " + i, images[k].getRGB(i % 11, i / 11), got.getRGB(i % 11, i / 11));
			}
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void rejectsABufferOfAnotherType() throws IOException {
		// TYPE_USHORT_GRAY is not among the buffer types accepted.
		new TiffWriter2().addImage(new BufferedImage(4, 3, BufferedImage.TYPE_USHORT_GRAY), Compression.UNCOMPRESSED, 4);
	}
}
