package com.cytania.reader.tiff;

import com.cytania.reader.parser.ParserEvent;
import com.cytania.reader.parser.ParserListener;

/**
 * Begins an entry.
 */
class EntryOpenListener implements ParserListener {
	private EntryBuilder[] entryBuilder;

	EntryOpenListener(EntryBuilder[] entryBuilder) {
		this.entryBuilder = entryBuilder;
	}

	public boolean gotToken(ParserEvent evt) {
		// A new builder, so no field carries over from the previous entry.
		entryBuilder[0] = new EntryBuilder();
		return true;
	}
}
