package com.cytania.reader.tiff;

import com.cytania.reader.parser.ParserEvent;
import com.cytania.reader.parser.ParserListener;

/**
 * Reads the value (Base64) of the entry.
 */
class EntryValueListener implements ParserListener {
	private EntryBuilder[] entryBuilder;

	EntryValueListener(EntryBuilder[] entryBuilder) {
		this.entryBuilder = entryBuilder;
	}

	public boolean gotToken(ParserEvent evt) {
		// Kept as Base64 text; it is decoded only when the entry is created.
		entryBuilder[0].value = XMLParser.getValue(evt, XMLUtil.entryValueCloseTag);
		return true;
	}
}
