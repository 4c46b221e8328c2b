package com.cytania.reader.tiff;

import com.cytania.reader.parser.ParserEvent;
import com.cytania.reader.parser.ParserListener;
import com.cytania.util.Vector;

/**
 * Adds the directory to the list at its tag, which toXML writes after the entries.
 */
class DirectoryOpenListener implements ParserListener {
	private DirectoryBuilder[] dirBuilders;
	private Vector dirBuildersList;

	DirectoryOpenListener(DirectoryBuilder[] dirBuilders, Vector dirBuildersList) {
		this.dirBuilders = dirBuilders;
		this.dirBuildersList = dirBuildersList;
	}

	public boolean gotToken(ParserEvent evt) {
		// The builder object itself is listed, so entries added later still reach it.
		dirBuildersList.add(dirBuilders[0]);
		return true;
	}
}
