package com.cytania.reader.tiff;

import com.cytania.reader.parser.ParserEvent;
import com.cytania.reader.parser.ParserListener;

/**
 * Reads the name of the entry.
 */
class EntryNameListener implements ParserListener {
	private EntryBuilder[] entryBuilder;

	EntryNameListener(EntryBuilder[] entryBuilder) {
		this.entryBuilder = entryBuilder;
	}

	public boolean gotToken(ParserEvent evt) {
		// Kept as read; the tag is looked up from it only when the entry is created.
		entryBuilder[0].name = XMLParser.getValue(evt, XMLUtil.entryNameCloseTag);
		return true;
	}
}
