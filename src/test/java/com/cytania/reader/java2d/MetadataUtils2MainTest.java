package com.cytania.reader.java2d;

import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import static org.junit.Assert.*;

/**
 * MetadataUtils2.main on a TIFF written by ImageIO.
 */
public class MetadataUtils2MainTest {

	@Test(timeout = 20000)
	public void printsXmpXmlAndDebugOfEachIfd() throws Exception {
		File f = File.createTempFile("main", ".tif");
		f.deleteOnExit();
		ImageIO.write(new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB), "tiff", f);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			MetadataUtils2.main(new String[]{f.getPath()});
		} finally {
			System.setOut(old);
		}
		String s = out.toString();
		int xmp = s.indexOf("tiff:ImageWidth = \"5\"");
		// XMLUtil gives the entry's type name and tag, the debug output each entry
		int xml = s.indexOf("\n257\n");
		// 0x101 is tag 257 (image length), a SHORT holding the height 3.
		int debug = s.indexOf("0x101 SHORT 1 = 3");
		assertTrue(s, xmp >= 0 && xml > xmp && debug > xml);
	}
}
