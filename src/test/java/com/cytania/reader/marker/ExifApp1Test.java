package com.cytania.reader.marker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cytania.reader.ps6.ImageResourceBlock;
import com.cytania.reader.tiff.EXIF;
import com.cytania.reader.tiff.IFDEntryMeta;
import com.cytania.reader.tiff.ImageFileDirectory;
import com.cytania.reader.tiff.TiffReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

import com.cytania.uio.UIOStreamBuilder;
import org.junit.Test;

public class ExifApp1Test {
	static byte[] thumb;

	/** Writes an entry and returns the position of its value field. */
	static int entry(ByteBuffer b, int tag, int type, int count, int value) {
		// Entry layout is 12 bytes: tag, type, count, then a 4-byte value or offset. The position
		// of that field is returned so an offset can be patched in later with putInt(index,
		// value).
		b.putShort((short) tag).putShort((short) type).putInt(count);
		int p = b.position();
		b.putInt(value);
		return p;
	}

	static int entry(ByteBuffer b, int tag, int type, String value) {
		// getInt needs at least four bytes. Only the first four are stored in the value field, and
		// in little-endian order they land there as written. The count includes the trailing null.
		return entry(b, tag, type, value.length(), ByteBuffer.wrap(value.getBytes()).order(ByteOrder.LITTLE_ENDIAN).getInt());
	}

	/**
	 * Little-endian TIFF of an EXIF block: IFD0 (Make, Orientation, EXIF and GPS pointers), EXIF IFD (ExposureTime,
	 * ExifVersion, SubjectArea, interoperability pointer, SubjectLocation), interoperability IFD, GPS IFD,
	 * IFD1 with a JPEG thumbnail.
	 */
	static byte[] exifTiff() throws IOException {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpeg", jpeg);
		thumb = jpeg.toByteArray();
		// The layout before the thumbnail takes 250 bytes, within the 400 reserved.
		ByteBuffer t = ByteBuffer.allocate(400 + thumb.length).order(ByteOrder.LITTLE_ENDIAN);
		// "II" marks little-endian, 42 is the TIFF magic, and IFD0 starts at offset 8 with 4
		// entries. Offsets count from the buffer start, which is the TIFF start.
		t.put(new byte[] { 'I', 'I', 42, 0, 8, 0, 0, 0 }).putShort((short) 4);
		entry(t, 0x10f, 2, "Cam\0");
		entry(t, 0x112, 3, 1, 6);
		// Pointers are written as 0 and patched once their target directory has its position.
		int exif = entry(t, 0x8769, 4, 1, 0);
		int gps = entry(t, 0x8825, 4, 1, 0);
		int next = t.position();
		// IFD0's next-IFD field is kept in next so IFD1 can be linked last; the EXIF IFD begins
		// right after it.
		t.putInt(0).putInt(exif, t.position()).putShort((short) 5);
		int exposure = entry(t, 0x829a, 5, 1, 0);
		entry(t, 0x9000, 7, "0220");
		// Two SHORTs packed into one little-endian int: 0x50004 reads as 4, 5 and 0x30002 as 2, 3
		// (checked in checkExif).
		entry(t, 0x9214, 3, 2, 0x50004);
		int interop = entry(t, 0xa005, 4, 1, 0);
		entry(t, 0xa214, 3, 2, 0x30002);
		// The RATIONAL 1/250 is too large for the value field, so it follows the directory and its
		// offset is patched in.
		t.putInt(0).putInt(exposure, t.position()).putInt(1).putInt(250);
		t.putInt(interop, t.position()).putShort((short) 1);
		entry(t, 1, 2, "R98\0");
		t.putInt(0).putInt(gps, t.position()).putShort((short) 2);
		// Four BYTEs in one int: 0x202 reads as 2, 2, 0, 0.
		entry(t, 0, 1, 4, 0x202);
		int latitude = entry(t, 2, 5, 3, 0);
		// Three RATIONALs, 24 bytes: 48/1, 30/1, 1500/100.
		t.putInt(0).putInt(latitude, t.position()).putInt(48).putInt(1).putInt(30).putInt(1).putInt(1500).putInt(100);
		// IFD1 is linked from IFD0's next-IFD field saved above.
		t.putInt(next, t.position()).putShort((short) 3);
		entry(t, 0x103, 3, 1, 6);
		int soi = entry(t, 0x201, 4, 1, 0);
		entry(t, 0x202, 4, 1, thumb.length);
		t.putInt(0).putInt(soi, t.position()).put(thumb);
		// Only the written part is returned; the buffer is larger.
		byte[] r = new byte[t.position()];
		System.arraycopy(t.array(), 0, r, 0, r.length);
		return r;
	}

	static byte[] app1(byte[] signature, byte[] tiff) {
		ByteBuffer b = ByteBuffer.allocate(10 + tiff.length);
		// The length field counts itself (2), the 5-byte signature, one padding byte and the TIFF:
		// 8 + tiff.length. With the 2 marker bytes the array is 10 + tiff.length, so the signature
		// must be 5 bytes.
		b.put((byte) 0xff).put((byte) 0xe1).putShort((short) (8 + tiff.length)).put(signature).put((byte) 0).put(tiff);
		return b.array();
	}

	static void checkExif(ExifApp1 app1) throws IOException {
		// Two directories: IFD0 and IFD1.
		assertEquals(2, app1.getIfdCount());
		EXIF exif = app1.getExif();
		ImageFileDirectory first = exif.getFirstIfd();
		assertEquals("Cam", first.get.make());
		assertEquals(6, first.getEntry(IFDEntryMeta.ORIENTATION).getValueOffset());
		ImageFileDirectory ex = exif.getExifIfd();
		assertSame(ex, first.getExifIFD());
		assertArrayEquals(new int[] { 1, 250 }, (int[]) ex.getEntry(IFDEntryMeta.EXPOSURE_TIME).getValue());
		assertSame(IFDEntryMeta.EXPOSURE_TIME, ex.getEntryByTag(0x829a).getEntryMeta());
		assertSame(IFDEntryMeta.EXIF_VERSION, ex.getEntryByTag(0x9000).getEntryMeta());
		assertArrayEquals("0220".getBytes(), (byte[]) ex.getEntryByTag(0x9000).getValue());
		assertSame(IFDEntryMeta.SUBJECT_AREA, ex.getEntryByTag(0x9214).getEntryMeta());
		assertSame(IFDEntryMeta.SUBJECT_LOCATION, ex.getEntryByTag(0xa214).getEntryMeta());
		assertArrayEquals(new short[] { 2, 3 }, (short[]) ex.getEntryByTag(0xa214).getValue());
		assertEquals("R98", exif.getInteroperabilityIfd().getEntryByTag(1).getValue());
		ImageFileDirectory gps = exif.getGpsIfd();
		assertSame(IFDEntryMeta.GPS_VERSION_ID, gps.getEntryByTag(0).getEntryMeta());
		assertArrayEquals(new byte[] { 2, 2, 0, 0 }, (byte[]) gps.getEntryByTag(0).getValue());
		assertArrayEquals(new int[] { 48, 1, 30, 1, 1500, 100 }, (int[]) gps.getEntryByTag(2).getValue());
		assertEquals(6, exif.getSecondIfd().get.compression().value);
		assertTrue(app1.hasThumbnail());
		assertArrayEquals(thumb, app1.extractThumbnail());
	}

	@Test
	public void readsExifGpsInteroperabilityAndThumbnail() throws Exception {
		ExifApp1 app1 = new ExifApp1(app1("Exif\0".getBytes(), exifTiff()));
		app1.readMarker();
		checkExif(app1);
		TiffReader tiff = new TiffReader(exifTiff());
		assertEquals(1, tiff.getJpegCount());
		assertEquals(8, tiff.getJpegReader(0).getWidth(0));
		assertNull(tiff.getJpegReader(1));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(tiff.saveJPEG(0, out));
		assertArrayEquals(thumb, out.toByteArray());

		byte[] marker = app1("Exif\0".getBytes(), exifTiff());
		// The marker sits between SOI (ff d8) and EOI (ff d9) so JpegMetadataReader can find it as
		// a JPEG segment.
		byte[] jpeg = new byte[2 + marker.length + 2];
		jpeg[0] = jpeg[jpeg.length - 2] = (byte) 0xff;
		jpeg[1] = (byte) 0xd8;
		jpeg[jpeg.length - 1] = (byte) 0xd9;
		System.arraycopy(marker, 0, jpeg, 2, marker.length);
		checkExif((ExifApp1) new JpegMetadataReader(new UIOStreamBuilder(jpeg).create()).getMarker(0xe1, 0));
	}

	@Test
	public void writtenMarkerReadsBack() throws Exception {
		ExifApp1 app1 = new ExifApp1(app1("Exif\0".getBytes(), exifTiff()));
		app1.readMarker();
		ExifApp1 written = app1.getExif().createMarker();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		written.writeMarker(new DataOutputStream(out));
		// getLength excludes the 2 marker bytes.
		assertEquals(2 + written.getLength(), out.size());
		ExifApp1 back = new ExifApp1(out.toByteArray());
		back.readMarker();
		checkExif(back);
	}

	@Test
	public void otherApp1IsNoExif() throws Exception {
		// Same layout, but the signature differs in its last letter, so readMarker must throw an
		// IOException.
		ExifApp1 app1 = new ExifApp1(app1("Exig\0".getBytes(), exifTiff()));
		try {
			app1.readMarker();
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void setIptcIrbAddsTheFirstOne() throws IOException {
		IRBCollection c = new IRBCollection();
		ImageResourceBlock irb = new ImageResourceBlock(new UIOStreamBuilder(new byte[]{'8', 'B', 'I', 'M', 4, 4, 0, 0, 0, 0, 0, 0}).create());
		c.setIptcIrb(irb);
		// Setting the same IRB twice leaves one; 1028 is 0x0404, the id in bytes 4, 4 of the
		// block.
		c.setIptcIrb(irb);
		assertEquals(1, c.getIRBCount());
		assertSame(irb, c.getIRBs(1028)[0]);
	}
}
