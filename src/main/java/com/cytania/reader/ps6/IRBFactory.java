package com.cytania.reader.ps6;

import com.cytania.reader.MetadataUtils;
import com.cytania.reader.iptc.IPTCEntry;
import com.cytania.reader.iptc.IPTCEntryCollection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Various ImageResourceBlock instances can be created using this class.
 *
 *
 */
public class IRBFactory {

	/**
	 * Creates an ImageResourceBock from binary data.
	 * 
	 * @param blockId
	 *            id of this block
	 * @param data
	 *            binary data
	 * @param name
	 *            block name (or null)
	 * @return an ImageResourceBecok
	 */
	public static ImageResourceBlock createIRB(int blockId, byte[] data, String name) {
		return new RawImageResourceBlock(blockId, data, name);
	}

	/**
	 * Creates an ImageResourceBlock from IPTC Entries.
	 * 
	 * @param entries
	 *            list of IPTC Entries to add to resulting block
	 * @return an ImageResourceBlock
	 * @throws IOException
	 */
	public static ImageResourceBlock createIRB(IPTCEntry[] entries) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (int i = 0; i < entries.length; i++) {
			entries[i].writeEntry(baos);
		}
		return new RawImageResourceBlock(1028, baos.toByteArray(), null);
	}

	/**
	 * Creates ImageResourceBlock from IPTCEntryCollection
	 * 
	 * @param entries
	 *            IPTCEntryCollection
	 * @return an ImageResourceBlock
	 * @throws IOException
	 */
	public static ImageResourceBlock createIRB(IPTCEntryCollection entries) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		entries.writeFields(baos);
		return new RawImageResourceBlock(1028, baos.toByteArray(), null);
	}

	private static String[] strings;

	static {
		String[] str = new String[3];
		str[0] = decode("");
		str[1] = decode("");
		str[2] = decode("");
		strings = str;
	}

	// reverses the character-wise XOR applied to the stored strings
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 20;
				break;
			case 1:
				key = 87;
				break;
			case 2:
				key = 49;
				break;
			case 3:
				key = 43;
				break;
			default:
				key = 69;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Creates an ImageResourceBlock with XMP Data.<br>
	 * If the xml String lacks the expected marker, it is wrapped with a
	 * predefined prefix and suffix before encoding.
	 * 
	 * @param xml
	 *            xml String
	 * @throws IOException
	 * @return an ImageResourceBlock f.e. com.cytania.reader.ps6.
	 *         RawImageResourceBlock
	 */
	public static ImageResourceBlock createXMP_IRB(String xml) throws IOException {
		if (xml.indexOf(strings[1]) == -1) {
			StringBuffer sb = new StringBuffer(strings[2]);
			sb.append(xml);
			sb.append(strings[0]);
			xml = sb.toString();
		}
		final byte[] data = MetadataUtils.encodeXMP(xml);
		final byte[] bytes = new byte[data.length - 2];
		System.arraycopy(data, 2, bytes, 0, bytes.length);
		return new RawImageResourceBlock(1060, bytes, "");
	}

}
