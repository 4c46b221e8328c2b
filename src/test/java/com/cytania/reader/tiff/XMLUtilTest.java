package com.cytania.reader.tiff;

import com.cytania.reader.eps.VKey;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.UIOStreamBuilder;
import com.cytania.uio.io.Base64;
import com.cytania.util.Vector;
import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.*;

/**
 * IFDs to XML, and the listeners that build IFDs from it.
 */
public class XMLUtilTest {

	@Test
	public void ifdToXml() throws IOException {
		IFDEntryCollection ec = new IFDEntryCollection();
		ec.addEntry(IFDEntryFactory.createWidth(600));
		ec.addEntry(IFDEntryFactory.createBitsPerSample(new short[] { 8, 8, 16 }));
		ec.addEntry(IFDEntryFactory.createArtist("me"));
		ImageFileDirectory ifd = ec.createIFD();
		String xml = XMLUtil.toXML(ifd);
		assertTrue(xml.contains(String.valueOf(ifd.getByteOrder())));
		IFDEntry[] entries = ifd.getEntries();
		assertEquals(3, entries.length);
		int at = 0;
		for (int i = 0; i < entries.length; i++) {
			String one = XMLUtil.toXML(entries[i]);
			// Each entry's XML is found from the previous position on and not earlier, so they
			// appear once each, in entry order.
			assertEquals(at = xml.indexOf(one, at), xml.indexOf(one));
			String[] parts = { entries[i].type, "" + entries[i].count, "" + entries[i].getTag(),
					Base64.base64Encode(entries[i].getRawValue()) };
			// The parts must appear in this order, none at index 0, where the element's markup
			// starts.
			for (int j = 0, p = 0; j < parts.length; j++) {
				p = one.indexOf(parts[j], p);
				assertTrue(parts[j], p > 0);
			}
		}
		// 600 is 0x258: bytes 00 00 02 58.
		assertEquals("AAACWA==", Base64.base64Encode(entries[0].getRawValue())); // 600, big-endian LONG
	}

	/**
	 * fromXML's listeners. XMLUtil's tags are hidden (""), and the parser never finds a key without a name, so the
	 * listeners are driven here by keys of the test, each on a line of its own as in toXML's output.
	 */
	static ImageFileDirectory[] parse(String text) throws IOException {
		XMLParser parser = new XMLParser(null);
		String[] names = { "<d>", "<o>", "<e>", "<n>", "<t>", "<c>", "<v>", "</e>", "</d>" };
		for (int i = 0; i < names.length; i++) {
			// Only the three-letter open keys of o, n, t, c and v take the rest of their line as
			// argument; d, e and the close tags take none.
			boolean args = names[i].length() == 3 && "ontcv".indexOf(names[i].charAt(1)) >= 0;
			parser.register(new VKey(names[i], args ? VKey.KEY_TYPE_COMMENT : VKey.KEY_TYPE_NO_ARGS));
		}
		Vector list = new Vector();
		// One-element arrays let the listeners share the builder in progress.
		DirectoryBuilder[] dir = { null };
		EntryBuilder[] entry = { null };
		parser.addParserListener("<d>", new DirectoryHeaderListener(dir));
		parser.addParserListener("<o>", new ByteOrderListener(dir));
		parser.addParserListener("<e>", new EntryOpenListener(entry));
		parser.addParserListener("<n>", new EntryNameListener(entry));
		parser.addParserListener("<t>", new EntryTypeListener(entry));
		parser.addParserListener("<c>", new EntryCountListener(entry));
		parser.addParserListener("<v>", new EntryValueListener(entry));
		parser.addParserListener("</e>", new DocumentCloseListener(dir, entry));
		parser.addParserListener("</d>", new DirectoryOpenListener(dir, list));
		parser.parse(new UIOStreamBuilder(text.getBytes()).create());
		ImageFileDirectory[] ifds = new ImageFileDirectory[list.size()];
		for (int i = 0; i < ifds.length; i++) {
			ifds[i] = ((DirectoryBuilder) list.elementAt(i)).builder.createIFD();
		}
		return ifds;
	}

	@Test
	public void listenersBuildTheIfd() throws IOException {
		// 18761 is 0x4949, little-endian; CAAIABAA is 08 00 08 00 10 00, the shorts 8, 8, 16.
		ImageFileDirectory[] ifds = parse("<d>\n<o> 18761\n<e>\n<n> BitsPerSample\n<t> SHORT\n<c> 3\n<v> CAAIABAA\n</e>\n</d>");
		assertEquals(1, ifds.length);
		assertEquals(RandomAccessInput.LITTLE_ENDIAN, ifds[0].getByteOrder());
		IFDEntry e = ifds[0].getEntryAt(0);
		assertEquals(TiffConstants.SHORT, e.getType());
		assertEquals(3, e.count);
		assertArrayEquals(new short[] { 8, 8, 16 }, (short[]) e.getValue());
	}

	@Test(expected = IllegalArgumentException.class)
	public void malformedValue() throws IOException {
		// Two LONGs need 8 bytes, while AAAA decodes to 3.
		parse("<d>\n<o> 18761\n<e>\n<n> Width\n<t> LONG\n<c> 2\n<v> AAAA\n</e>\n</d>");
	}
}
