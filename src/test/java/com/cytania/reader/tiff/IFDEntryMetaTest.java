package com.cytania.reader.tiff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class IFDEntryMetaTest {

	static String out(Runnable r) {
		PrintStream old = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b));
		try {
			r.run();
		} finally {
			System.setOut(old);
		}
		return b.toString();
	}

	@Test
	public void looksUpTagsByNumberAndCategory() {
		assertSame(IFDEntryMeta.COMPRESSION, IFDEntryMeta.getMeta(0x103));
		assertSame(IFDEntryMeta.UNKNOWN, IFDEntryMeta.getMeta(0x7777));
		String exif = IFDEntryMeta.EXPOSURE_TIME.getCategory();
		assertSame(IFDEntryMeta.EXPOSURE_TIME, IFDEntryMeta.getMeta(exif, 0x829a));
		// tags outside the category come from the general table
		assertSame(IFDEntryMeta.COLOR_SPACE, IFDEntryMeta.getMeta(exif, 0xa001));
		assertSame(IFDEntryMeta.CHROMA_BLUR_RADIUS, IFDEntryMeta.getMeta(0xc631));
		assertSame(IFDEntryMeta.MAKER_NOTE_SAFETY, IFDEntryMeta.getMeta(0xc635));
		assertSame(IFDEntryMeta.BEST_QUALITY_SCALE, IFDEntryMeta.getMeta(0xc65c));
	}

	@Test
	public void tagTableCommandPrintsTags() {
		String s = out(new Runnable() {
			public void run() {
				IFDEntryMeta.main(new String[0]);
			}
		});
		// the tag names are hidden literals (all ""), so the table holds one name: the last tag registered
		assertEquals(Integer.toHexString(IFDEntryMeta.WANG_ANNOTATION.getTag()), s.trim());
	}

	@Test
	public void collectionCommandPrintsItsIfd() {
		String s = out(new Runnable() {
			public void run() {
				try {
					IFDEntryCollection.main(new String[0]);
				} catch (java.io.IOException e) {
					throw new RuntimeException(e);
				}
			}
		});
		assertTrue(s, s.indexOf("0x100 LONG 1 = 600") > 0);
		assertTrue(s, s.indexOf("0x101 LONG 1 = 400") > 0);
		assertTrue(s, s.indexOf("0x103 SHORT 1 = 7") > 0);
		assertTrue(s, s.indexOf("0x102") < s.indexOf("0x103"));
	}
}
