package com.cytania.reader.iptc;

import com.cytania.reader.marker.JFIFApp13;
import com.cytania.reader.ps6.ImageResourceBlock;
import com.cytania.reader.ps6.PSDutils;
import com.cytania.reader.tiff.IFDEntry;
import com.cytania.reader.tiff.IFDEntryCollection;
import com.cytania.reader.tiff.IFDEntryFactory;
import com.cytania.reader.tiff.ImageFileDirectory;
import com.cytania.reader.tiff.TiffUtils;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

import static org.junit.Assert.*;

/**
 * IPTC datasets read from an image resource block, edited and written back.
 */
public class IPTCTest {

	/** a dataset: tag marker (0x1C unless given), record, dataset, 2-byte length, data */
	static void dataset(DataOutputStream o, int marker, int r, int d, byte[] data) throws IOException {
		o.write(marker);
		o.write(r);
		o.write(d);
		o.writeShort(data.length);
		o.write(data);
	}

	/** an image resource block 1028 (8BIM, id, empty name, size, data, padding) */
	static ImageResourceBlock irb(byte[] iptc) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		o.writeBytes("8BIM");
		o.writeShort(1028);
		o.writeShort(0);
		o.writeInt(iptc.length);
		o.write(iptc);
		o.write(new byte[iptc.length & 1]);
		return PSDutils.readIRBs(new ByteArrayInputStream(b.toByteArray()))[0];
	}

	static String value(IPTCEntryCollection col, int r, int d) {
		return col.toString(col.getEntries(r, d)[0]);
	}

	@Test
	public void readEditAndWriteBack() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		dataset(o, 0x1C, 2, 0, new byte[] { 0, 4 });
		dataset(o, 0x1C, 2, 5, "Title".getBytes());
		dataset(o, 0x1C, 2, 25, "one".getBytes());
		dataset(o, 0x1C, 2, 25, "two".getBytes());
		dataset(o, 0x1C, 2, 90, "Berlin".getBytes());
		IPTCEntryCollection col = IPTCParser.readIPTC(irb(b.toByteArray()));
		assertEquals(2, col.getEntries(2, 25).length);
		assertEquals("Berlin", value(col, 2, 90));
		assertArrayEquals(new int[] { 2 }, col.getRecordNumbers());

		col.addEntry(2, 90, "Paris"); // not repeatable: replaces Berlin
		col.addEntry(2, 25, "three"); // repeatable: a third keyword
		col.addEntry(1, 0, 4L); // binary, as wide as the dataset's maximum size
		assertEquals(1, col.getEntries(2, 90).length);
		assertEquals("Paris", value(col, 2, 90));
		assertEquals(3, col.getEntries(2, 25).length);
		assertArrayEquals(new byte[] { 0, 4 }, col.getEntries(1, 0)[0].data);
		assertArrayEquals(new int[] { 1, 2 }, col.getRecordNumbers());
		assertEquals(3, col.remove(2, 25).length);
		assertEquals(0, col.getEntries(2, 25).length);
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		col.printFields(new PrintStream(printed));
		assertTrue(printed.toString().contains("Paris"));
		assertFalse(printed.toString().contains("Berlin"));

		ByteArrayOutputStream fields = new ByteArrayOutputStream();
		col.writeFields(fields);
		IPTCEntryCollection back = IPTCParser.readIPTC(irb(fields.toByteArray()));
		assertEquals("Title", value(back, 2, 5));
		assertEquals("Paris", value(back, 2, 90));
		assertArrayEquals(new byte[] { 0, 4 }, back.getEntries(1, 0)[0].data);

		// as a JPEG APP13: FF ED, length, the signature, then the block holding the datasets
		ByteArrayOutputStream app13 = new ByteArrayOutputStream();
		new JFIFApp13(col).writeMarker(app13);
		byte[] m = app13.toByteArray();
		assertEquals(0xFFED, (m[0] & 0xFF) << 8 | m[1] & 0xFF);
		assertEquals(m.length - 2, (m[2] & 0xFF) << 8 | m[3] & 0xFF);
		assertEquals("Photoshop 3.0\u00008BIM", new String(m, 4, 18, "ISO-8859-1"));
		byte[] f = fields.toByteArray();
		assertArrayEquals(f, Arrays.copyOfRange(m, 30, 30 + f.length));

		// into a TIFF IFD: tag 33723 holds the datasets
		IFDEntryCollection ec = new IFDEntryCollection();
		ec.addEntry(IFDEntryFactory.createWidth(8));
		ImageFileDirectory ifd = TiffUtils.insertIPTC(col, ec.createIFD());
		IFDEntry e = ifd.getEntryByTag(33723);
		assertArrayEquals(f, e.getRawValue());
		assertNotNull(ifd.getEntryByTag(256));
	}

	@Test
	public void extendedLengthDataset() throws IOException {
		byte[] caption = new byte[40000];
		Arrays.fill(caption, (byte) 'c');
		IPTCEntryCollection col = new IPTCEntryCollection();
		col.addEntry(2, 120, caption);
		col.addEntry(2, 105, "after");
		ByteArrayOutputStream fields = new ByteArrayOutputStream();
		col.writeFields(fields);
		byte[] f = fields.toByteArray();
		assertEquals(0x8004, (f[3] & 0xFF) << 8 | f[4] & 0xFF); // length of the length: 4 bytes
		IPTCEntryCollection back = IPTCParser.readIPTC(irb(f));
		assertArrayEquals(caption, back.getEntries(2, 120)[0].data);
		assertEquals("after", value(back, 2, 105));
	}

	@Test
	public void datasetWithBadMarkerIsSkipped() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		dataset(o, 0x1C, 2, 5, "ab".getBytes());
		dataset(o, 0x1D, 2, 25, "bad".getBytes());
		dataset(o, 0x1C, 2, 90, "Berlin".getBytes());
		IPTCEntryCollection col = IPTCParser.readIPTC(irb(b.toByteArray()));
		assertEquals("ab", value(col, 2, 5));
		assertEquals("Berlin", value(col, 2, 90));
		IPTCEntry[] bad = col.getEntries(2, 25);
		for (int i = 0; i < bad.length; i++) {
			assertEquals(0, bad[i].data.length);
		}
	}
}
