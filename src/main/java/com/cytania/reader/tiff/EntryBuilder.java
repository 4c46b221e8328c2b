package com.cytania.reader.tiff;

import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.Transformer;
import com.cytania.uio.UIOStreamBuilder;
import com.cytania.uio.io.Base64;

import java.io.IOException;

/**
 * Collects the parts of one IFD entry read from XML. The tag is the one of the meta of the name.
 */
class EntryBuilder {
	String name;
	int type;
	int count;
	/**
	 * the value in Base64
	 */
	String value;

	/**
	 * Reads the entry as IFDEntry reads one from a file: from the 12 bytes of an entry followed by its value.
	 */
	IFDEntry createEntry(int order) throws IOException {
		byte[] value = Base64.base64Decode(this.value);
		boolean bigEndian = order == RandomAccessInput.BIG_ENDIAN;
		// Values over 4 bytes go after the entry, with offset 12, the end of the 12-byte entry.
		// Shorter ones go in the field itself. For example, 3 SHORTs are 6 bytes and take an
		// offset.
		boolean offset = IFDEntry.typeSize(type) * count > 4;
		byte[] b = new byte[12 + value.length];
		Transformer.shortToByte((short) IFDEntryMeta.getMeta(name).getTag(), b, 0, bigEndian);
		Transformer.shortToByte((short) type, b, 2, bigEndian);
		Transformer.intToByte(count, b, 4, bigEndian);
		if (offset) {
			Transformer.intToByte(12, b, 8, bigEndian);
		}
		System.arraycopy(value, 0, b, offset ? 12 : 8, value.length);
		RandomAccessInput in = new UIOStreamBuilder(b).setByteOrder(order).create();
		return new IFDEntry(in, order, null);
	}
}
