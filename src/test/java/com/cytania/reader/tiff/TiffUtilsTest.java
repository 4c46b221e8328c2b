package com.cytania.reader.tiff;

import com.cytania.reader.iptc.IPTCEntryCollection;
import com.cytania.reader.tiff.type.Compression;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.UIOStreamBuilder;
import com.cytania.uio.bio.ByteArrayRandomAccessIO;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;

import static org.junit.Assert.*;

/**
 * appendIFD, insertIFD, removeIFD, split, verticalMerge and merge to a File or OutputStream start with the licence
 * check (LUtils), which always refuses; the reading functions, the entry edits and merge into a
 * RandomAccessIO have none.
 */
public class TiffUtilsTest {

	/** n grey images of w x 9 pixels, 4 rows per strip */
	static byte[] tiff(int n, int w) throws IOException {
		TiffWriter writer = new TiffWriter();
		for (int k = 0; k < n; k++) {
			writer.addImage(w, 9, Compression.UNCOMPRESSED, 4, new byte[w * 9]);
		}
		return TiffWriterTest.write(writer);
	}

	static RandomAccessInput in(byte[] data) throws IOException {
		return new UIOStreamBuilder(data).create();
	}

	@Test
	public void readsTheIfdChain() throws IOException {
		byte[] data = tiff(3, 10);
		RandomAccessInput in = in(data);
		assertEquals(3, TiffUtils.getIFDCount(in));
		long second = TiffUtils.getIFD(1, in).getIfdOffset();
		long third = TiffUtils.getLastIFD(in).getIfdOffset();
		assertTrue(second > 8 && third > second);
		assertEquals(3, TiffUtils.getIFDs(in).length);
		assertEquals(third, TiffUtils.getIFDs(in, new int[]{2, 1})[0].getIfdOffset());
		int n = 0;
		for (Enumeration e = TiffUtils.createIfdEnumeration(in); e.hasMoreElements(); e.nextElement()) {
			n++;
		}
		assertEquals(3, n);
		try {
			TiffUtils.getIFD(0, in(new byte[]{'P'}));
			fail();
		} catch (IOException e) {
		}
	}

	@Test(timeout = 20000)
	public void chainBackToAnEarlierIfdEndsThere() throws IOException {
		byte[] data = tiff(2, 10);
		ByteArrayRandomAccessIO rio = new ByteArrayRandomAccessIO(data, 0, data.length);
		ImageFileDirectory last = TiffUtils.getLastIFD(rio);
		long first = TiffUtils.getIFD(0, rio).getIfdOffset();
		// IFD1 points back to IFD0: the chain ends before the repeated IFD, as in TiffReader
		rio.seek(last.getEntryAt(last.getEntryCount() - 1).getEntryOffset() + 12);
		rio.writeInt((int) first);
		assertEquals(2, TiffUtils.getIFDCount(rio));
		assertEquals(2, TiffUtils.getIFDs(rio).length);
		assertEquals(last.getIfdOffset(), TiffUtils.getLastIFD(rio).getIfdOffset());
		int n = 0;
		for (Enumeration e = TiffUtils.createIfdEnumeration(rio); e.hasMoreElements(); e.nextElement()) {
			n++;
		}
		assertEquals(2, n);
	}

	@Test
	public void measuresTheDataOfEachIfd() throws IOException {
		// ImageIO puts the IFD before the strips
		byte[] data = UncompressedAdapterTest.write(new BufferedImage(40, 300, BufferedImage.TYPE_BYTE_GRAY), null, 0, new int[0][]);
		assertTrue(new TiffReader(data).getIFD(0).get.stripOffsets().length > 1);
		byte[] padded = Arrays.copyOf(data, data.length + 100);
		assertEquals(data.length, TiffUtils.getTiffLength(in(padded)));
	}

	@Test
	public void editsCopiesOfIfds() throws IOException {
		ImageFileDirectory ifd = TiffUtils.getIFD(0, in(tiff(1, 10)));
		int n = ifd.getEntryCount();
		ImageFileDirectory more = TiffUtils.insertEntry(ifd, new IFDEntry(0x131, TiffConstants.ASCII, 3, ifd.getByteOrder(), new byte[]{'a', 'b', 0}));
		ImageFileDirectory less = TiffUtils.removeEntry(more, 0x106);
		assertEquals(n, ifd.getEntryCount());
		assertEquals(n + 1, more.getEntryCount());
		assertNotNull(more.getEntryByTag(0x106));
		assertNull(less.getEntryByTag(0x106));
		assertNotNull(less.getEntryByTag(0x131));
		IPTCEntryCollection col = new IPTCEntryCollection();
		col.addEntry(2, 5, "title");
		ByteArrayOutputStream fields = new ByteArrayOutputStream();
		col.writeFields(fields);
		IFDEntry iptc = TiffUtils.insertIPTC(col, ifd).getEntryByTag(33723);
		assertArrayEquals(fields.toByteArray(), iptc.getRawValue());
	}

	@Test
	public void mergesTiffInputs() throws IOException {
		ByteArrayRandomAccessIO out = new ByteArrayRandomAccessIO(100);
		TiffUtils.merge(out, new RandomAccessInput[]{in(tiff(3, 10)), in(tiff(2, 6))});
		byte[] merged = out.toByteArray();
		assertEquals(5, TiffUtils.getIFDCount(in(merged)));
		javax.imageio.ImageReader r = TiffWriterTest.imageio(merged);
		assertEquals(5, r.getNumImages(true));
		assertEquals(6, r.read(4).getWidth());
		// a last input without IFD: the chain ends at the last IFD of the one before
		out = new ByteArrayRandomAccessIO(100);
		TiffUtils.merge(out, new RandomAccessInput[]{in(tiff(3, 10)), in(new byte[]{'M', 'M', 0, 42, 0, 0, 0, 0})});
		assertEquals(3, TiffUtils.getIFDCount(in(out.toByteArray())));
	}

	@Test
	public void appendsAnIfdOfItsOwnFile() throws IOException {
		// appendIFD(RandomAccessIO, IFD[]) after its licence check, with an IFD whose strips are in the output
		byte[] grey = new byte[10 * 9];
		for (int i = 0; i < grey.length; i++) {
			grey[i] = (byte) (i * 3);
		}
		TiffWriter w = new TiffWriter();
		w.addImage(10, 9, Compression.UNCOMPRESSED, 4, grey);
		byte[] data = TiffWriterTest.write(w);
		ByteArrayRandomAccessIO rio = new ByteArrayRandomAccessIO(data, 0, data.length);
		ImageFileDirectory last = TiffUtils.getLastIFD(rio);
		long[] w0 = new long[1];
		IFDHelper.writeIFDs(rio, new ImageFileDirectory[]{TiffUtils.getIFD(0, rio)}, rio.length(), w0);
		rio.seek(last.getEntryAt(last.getEntryCount() - 1).getEntryOffset() + 12);
		rio.writeInt((int) w0[0]);
		javax.imageio.ImageReader r = TiffWriterTest.imageio(rio.toByteArray());
		assertEquals(2, r.getNumImages(true));
		java.awt.image.Raster raster = r.read(1).getRaster();
		for (int i = 0; i < grey.length; i++) {
			assertEquals(grey[i] & 0xff, raster.getSample(i % 10, i / 10, 0));
		}
	}

	@Test
	public void splitOfAFileReportsItsFailure() throws IOException {
		File f = File.createTempFile("split", ".tif");
		f.deleteOnExit();
		try {
			TiffUtils.split(f, f.getParentFile(), "x", 0, 0x4d4d);
			fail("empty file");
		} catch (IllegalArgumentException e) {
		}
		Files.write(f.toPath(), tiff(1, 10));
		try {
			TiffUtils.split(f, f.getParentFile(), "x", 0, 0x4d4d);
			fail("licence refused");
		} catch (IOException e) {
		}
	}

	@Test
	public void licensedOperationsRefuse() throws IOException {
		byte[] data = tiff(2, 10);
		ByteArrayRandomAccessIO rio = new ByteArrayRandomAccessIO(data, 0, data.length);
		ImageFileDirectory ifd = TiffUtils.getIFD(0, rio);
		ImageFileDirectory[] ifds = {ifd};
		for (int i = 0; i < 5; i++) {
			try {
				switch (i) {
				case 0:
					TiffUtils.removeIFD(rio, 1);
					break;
				case 1:
					TiffUtils.appendIFD(rio, ifds);
					break;
				case 2:
					TiffUtils.insertIFD(rio, ifd, ifds);
					break;
				case 3:
					TiffUtils.merge(new ByteArrayOutputStream(), new byte[][]{data});
					break;
				default:
					TiffUtils.split(rio, new File("."), "x", 0, 0x4d4d);
				}
				fail("" + i);
			} catch (IOException e) {
			}
		}
		assertArrayEquals(data, rio.toByteArray());
	}
}
