package com.cytania.reader.tiff;

import com.cytania.reader.parser.ParserEvent;
import com.cytania.reader.parser.ParserListener;

import java.io.IOException;

/**
 * Ends an entry: adds it to the directory.
 */
class DocumentCloseListener implements ParserListener {
	private DirectoryBuilder[] dirBuilders;
	private EntryBuilder[] entryBuilder;

	DocumentCloseListener(DirectoryBuilder[] dirBuilders, EntryBuilder[] entryBuilder) {
		this.dirBuilders = dirBuilders;
		this.entryBuilder = entryBuilder;
	}

	public boolean gotToken(ParserEvent evt) {
		try {
			// Uses the byte order set so far for this directory, 0 if none was read.
			dirBuilders[0].builder.addEntry(entryBuilder[0].createEntry(dirBuilders[0].byteOrder));
		} catch (IOException e) {
			// gotToken cannot throw IOException, so the failure is thrown again unchecked with its
			// message.
			throw new IllegalArgumentException(e.getMessage());
		}
		return true;
	}
}
