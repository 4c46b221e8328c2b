package com.cytania.reader.tiff;

import com.cytania.reader.parser.ParserEvent;
import com.cytania.reader.parser.ParserListener;

/**
 * Reads the type of the entry: its name in TiffConstants.TYPES (0 for an unknown name).
 */
class EntryTypeListener implements ParserListener {
	private EntryBuilder[] entryBuilder;

	EntryTypeListener(EntryBuilder[] entryBuilder) {
		this.entryBuilder = entryBuilder;
	}

	public boolean gotToken(ParserEvent evt) {
		String name = XMLParser.getValue(evt, XMLUtil.entryTypeCloseTag);
		int type = TiffConstants.TYPES.length - 1;
		// Searches down from the last name and stops at 0, so an unknown name gives 0.
		while (type > 0 && !TiffConstants.TYPES[type].equals(name)) {
			type--;
		}
		entryBuilder[0].type = type;
		return true;
	}
}
