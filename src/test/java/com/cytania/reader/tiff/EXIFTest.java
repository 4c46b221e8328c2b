package com.cytania.reader.tiff;

import com.cytania.reader.marker.ExifApp1;
import com.cytania.reader.tiff.type.Orientation;
import com.cytania.reader.tiff.type.PhotometricInterpretation;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.bio.ByteArrayRandomAccessIO;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.*;

public class EXIFTest {

	static EXIF exif() throws IOException {
		EXIF exif = new EXIF(RandomAccessInput.LITTLE_ENDIAN);
		exif.set.width(640);
		exif.set.height(480);
		exif.set.photometricInterpretation(PhotometricInterpretation.PI_RGB);
		exif.set.samplesPerPixel((short) 3);
		exif.set.bitsPerSample(8);
		exif.set.orientation(Orientation.TOP_LEFT);
		exif.set.xResolution(new Rational(72, 1));
		IFDHelper.putEntry(exif.getExifIfd(), new IFDEntry(0x9000, TiffConstants.UNDEFINED, 4, exif.getByteOrder(), "0230".getBytes()));
		return exif;
	}

	static void check(byte[] tiff) throws IOException {
		ImageFileDirectory ifd = new TiffReader(tiff).getIFD(0);
		assertEquals(640, ifd.get.imageWidth());
		assertEquals(480, ifd.get.imageHeight());
		assertArrayEquals(new int[]{8, 8, 8}, ifd.get.bitsPerSample());
		assertEquals(72, ifd.get.xResolution().numerator);
		assertArrayEquals("0230".getBytes(), ifd.getExifIFD().getEntryByTag(0x9000).getRawValue());
	}

	@Test
	public void buildsAndWritesExif() throws IOException {
		EXIF exif = exif();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		long n = exif.write(out);
		byte[] tiff = out.toByteArray();
		assertEquals(n, tiff.length);
		assertEquals('I', tiff[0]);
		check(tiff);
		// into a RandomAccessIO after other data: the pointer ends behind the EXIF
		ByteArrayRandomAccessIO rio = new ByteArrayRandomAccessIO(10);
		rio.write(new byte[6]);
		assertEquals(n, exif.write((DataOutput) rio));
		assertEquals(6 + n, rio.getFilePointer());
		rio.write(0x55);
		byte[] all = rio.toByteArray();
		assertEquals(0x55, all[all.length - 1]);
		check(Arrays.copyOfRange(all, 6, all.length - 1));
		try {
			exif.write(new File("exif-" + System.nanoTime()));
			fail();
		} catch (IOException e) {
			// the access mode is a hidden literal: the file is opened to read
		}
	}

	@Test
	public void writesAtAPositionWithOffsetsFromItsHeader() throws IOException {
		int[] orders = {RandomAccessInput.BIG_ENDIAN, RandomAccessInput.LITTLE_ENDIAN};
		for (int k = 0; k < orders.length; k++) {
			EXIF exif = exif();
			exif.setByteOrder(orders[k]);
			IFDHelper.putEntry(exif.getGpsIfd(), new IFDEntry(0, TiffConstants.BYTE, 4, orders[k], new byte[]{2, 3, 0, 0}));
			ByteArrayRandomAccessIO rio = new ByteArrayRandomAccessIO(10);
			rio.write(new byte[10]);
			long n = exif.write(rio);
			byte[] tiff = Arrays.copyOfRange(rio.toByteArray(), 10, 10 + (int) n);
			check(tiff);
			assertNotNull(new TiffReader(tiff).getIFD(0).getGpsIFD());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			exif.write(out);
			assertArrayEquals(out.toByteArray(), tiff);
		}
	}

	@Test
	public void createsAnApp1Marker() throws IOException {
		ExifApp1 app1 = exif().createMarker();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		app1.writeMarker(new DataOutputStream(out));
		byte[] segment = out.toByteArray();
		assertTrue(ExifApp1.isExif(segment));
		assertEquals(segment.length - 2, (segment[2] & 0xff) << 8 | segment[3] & 0xff);
		ExifApp1 back = new ExifApp1(segment);
		back.readMarker();
		assertEquals(1, back.getIfdCount());
		check(Arrays.copyOfRange(segment, 10, segment.length));
		assertEquals(640, back.getExif().getFirstIfd().get.imageWidth());
	}
}
