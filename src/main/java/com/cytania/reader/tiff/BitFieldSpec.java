package com.cytania.reader.tiff;

import com.cytania.util.BitField;
import com.cytania.util.Vector;

/**
 * Bit fields of a tag value (e.g. NewSubfileType, Flash): each field has a first bit, a length,
 * a name and labels for its values.
 */
class BitFieldSpec implements BitField {
	Vector fields = new Vector();

	static class Field {
		int bit;
		int length;
		int[] values;
		String[] descriptions;
	}

	/**
	 * Returns this so calls can chain. descriptions[j] labels values[j], so it needs at least as
	 * many entries. The name is not kept.
	 */
	BitFieldSpec addField(int bit, int length, String name, int[] values, String[] descriptions) {
		Field f = new Field();
		f.bit = bit;
		f.length = length;
		f.values = values;
		f.descriptions = descriptions;
		fields.add(f);
		return this;
	}

	/**
	 * @return the labels of the fields whose value has one, separated by ", "
	 */
	String getDescription(int value) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < fields.size(); i++) {
			Field f = (Field) fields.elementAt(i);
			// Takes length bits from bit up: bit 4, length 2 on 0x30 gives 3.
			int v = (value >> f.bit) & ((1 << f.length) - 1);
			for (int j = 0; j < f.values.length; j++) {
				// An empty label is skipped, so a value can add nothing.
				if (f.values[j] == v && f.descriptions[j].length() > 0) {
					if (b.length() > 0) {
						b.append(", ");
					}
					b.append(f.descriptions[j]);
				}
			}
		}
		return b.toString();
	}
}
