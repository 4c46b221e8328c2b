package com.cytania.reader.xmp;

import com.adobe.xmp.XMPMeta;
import com.adobe.xmp.XMPMetaFactory;
import com.cytania.reader.eps.VKey;
import com.cytania.reader.iptc.IPTCEntryCollection;
import com.cytania.reader.ps6.PSDReader;
import com.cytania.reader.tiff.IFDEntry;
import com.cytania.reader.tiff.IFDEntryCollection;
import com.cytania.reader.tiff.IFDEntryFactory;
import com.cytania.reader.tiff.ImageFileDirectory;
import com.cytania.uio.RandomAccessInput;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import static org.junit.Assert.*;

/**
 * XMP made from IPTC datasets, IFDs and PSD resources, with xmpcore.
 */
public class XMPTest {
	static final String TIFF = TIFFShema.SHEMA.getNamespace();

	/** a 1x1 RGB PSD with one image resource block */
	static byte[] psd(int id, byte[] data) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		// Signature, version 1, 6 reserved bytes, 3 channels, height 1, width 1, depth 8, colour
		// mode 3 (RGB), no colour mode data.
		o.writeBytes("8BPS");
		o.writeShort(1);
		o.write(new byte[6]);
		o.writeShort(3);
		o.writeInt(1);
		o.writeInt(1);
		o.writeShort(8);
		o.writeShort(3);
		o.writeInt(0);
		// Resource block: 4 signature, 2 id, 2 name, 4 length, then data padded to even length.
		o.writeInt(12 + data.length + (data.length & 1));
		o.writeBytes("8BIM");
		o.writeShort(id);
		// The empty Pascal name: a zero length byte plus its pad byte.
		o.writeShort(0);
		o.writeInt(data.length);
		o.write(data);
		o.write(new byte[data.length & 1]);
		// No layer section, then compression 0 (raw) and one byte per channel of the single pixel.
		o.writeInt(0);
		o.writeShort(0);
		o.write(new byte[] { 1, 2, 3 });
		return b.toByteArray();
	}

	@Test
	public void iptcToXmpAndBack() throws Exception {
		IPTCEntryCollection col = new IPTCEntryCollection();
		// IPTC 2:90 is City, 2:105 Headline.
		col.addEntry(2, 90, "Berlin");
		col.addEntry(2, 105, "Headline");
		String s = XMP.toString(XMP.toXMP(col, "object"), true, false);
		XMPMeta meta = XMPMetaFactory.parseFromString(s);
		assertEquals("Berlin", meta.getPropertyString(PhotoshopShema.CITY.getNamespace(), PhotoshopShema.CITY.getProperty()));
		assertEquals("Headline", meta.getPropertyString(PhotoshopShema.HEADLINE.getNamespace(), "Headline"));
		assertEquals("object", meta.getObjectName());

		XMPCollection xmp = new XMPCollection();
		xmp.meta = meta;
		XMPMeta copy = XMP.toXMP(xmp);
		assertNotSame(meta, copy);
		assertEquals(s, XMP.toString(copy, true, false));
	}

	@Test
	public void ifdToXmp() throws Exception {
		IFDEntryCollection ec = new IFDEntryCollection();
		ec.addEntry(IFDEntryFactory.createWidth(600));
		ec.addEntry(IFDEntryFactory.createHeight(400));
		ImageFileDirectory ifd = ec.createIFD();
		XMPMeta meta = XMP.toXMP(ifd);
		assertEquals("600", meta.getPropertyString(TIFF, "ImageWidth"));
		assertEquals("400", meta.getPropertyString(TIFF, "ImageLength"));
		// Two IFDs give two packets in one string; the last one is parsed alone.
		String all = XMP.toXMP(new ImageFileDirectory[] { ifd, ifd });
		assertEquals("600", XMPMetaFactory.parseFromString(all.substring(all.lastIndexOf("<x:xmpmeta"))).getPropertyString(TIFF,
				"ImageWidth"));
	}

	/**
	 * The packet of tag 700; the IFD holds that entry only, as the name it is looked up by is hidden ("", the first entry).
	 * Above 64 KB and with 4-byte UTF-8.
	 */
	@Test
	public void packetOfIfd() throws Exception {
		XMPMeta meta = XMPMetaFactory.create();
		// A character outside the BMP takes 4 bytes in UTF-8; over 70000 characters the packet
		// exceeds 64 KB.
		StringBuffer model = new StringBuffer("\uD83D\uDCF7");
		while (model.length() < 70000) {
			model.append("0123456789");
		}
		meta.setProperty(TIFF, "Model", model.toString());
		String packet = XMP.toString(meta);
		byte[] b = packet.getBytes("UTF-8");
		IFDEntryCollection ec = new IFDEntryCollection();
		// Type 1 (BYTE), the count in bytes, not characters.
		ec.addEntry(new IFDEntry(700, 1, b.length, RandomAccessInput.BIG_ENDIAN, b));
		assertEquals(packet, XMP.getXMP(ec.createIFD()));
	}

	@Test
	public void xmpOfPsd() throws Exception {
		String x = "<x:xmpmeta xmlns:x='adobe:ns:meta/'><rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'>"
				+ "<rdf:Description rdf:about='' xmlns:tiff='" + TIFF + "' tiff:Make='Cam'/></rdf:RDF></x:xmpmeta>";
		// Photoshop resource 1060 holds XMP, 1028 IPTC.
		XMPMeta meta = XMP.getXMP(new PSDReader(psd(1060, x.getBytes("UTF-8"))), "psd");
		assertEquals("Cam", meta.getPropertyString(TIFF, "Make"));
		assertEquals("psd", meta.getObjectName());
		// without an XMP block: made from the IPTC block
		meta = XMP.getXMP(new PSDReader(psd(1028, new byte[] { 0x1C, 2, 90, 0, 3, 'R', 'i', 'o' })));
		assertEquals("Rio", meta.getPropertyString(PhotoshopShema.CITY.getNamespace(), "City"));
	}

	@Test
	public void shemaLookups() {
		assertSame(TIFFShema.SHEMA, XMPShema.getShema("TIFF"));
		assertSame(TIFFShema.IMAGE_WIDTH, TIFFShema.SHEMA.getProperty("ImageWidth"));
		assertSame(TIFFShema.SHEMA, TIFFShema.IMAGE_WIDTH.getShema());
		// every key has the schemas' key type, whichever schema was loaded first
		assertNotNull(XMPShema.KEY_TYPE);
		XMPShema[] all = { EXIFShema.SHEMA, TIFFShema.SHEMA, PhotoshopShema.SHEMA };
		for (int i = 0; i < all.length; i++) {
			VKey[] keys = all[i].getKeys();
			assertTrue(keys.length > 0);
			for (int j = 0; j < keys.length; j++) {
				// Every key shares the one key type object.
				assertSame(XMPShema.KEY_TYPE, keys[j].type);
			}
		}
		assertSame(XMPShema.KEY_TYPE, EXIFShema.EXIF_VERSION.getVKey().type);
	}
}
