package com.cytania.reader.tiff;

import com.cytania.reader.parser.ParserEvent;
import com.cytania.reader.parser.ParserListener;

/**
 * Reads the count of the entry.
 */
class EntryCountListener implements ParserListener {
	private EntryBuilder[] entryBuilder;

	EntryCountListener(EntryBuilder[] entryBuilder) {
		this.entryBuilder = entryBuilder;
	}

	public boolean gotToken(ParserEvent evt) {
		// The count must be a decimal integer; else NumberFormatException is thrown.
		entryBuilder[0].count = Integer.parseInt(XMLParser.getValue(evt, XMLUtil.entryCountCloseTag));
		return true;
	}
}
