package com.cytania.reader.tiff;

import com.cytania.reader.parser.ParserEvent;
import com.cytania.reader.parser.ParserListener;

/**
 * Begins a directory.
 */
class DirectoryHeaderListener implements ParserListener {
	private DirectoryBuilder[] dirBuilders;

	DirectoryHeaderListener(DirectoryBuilder[] dirBuilders) {
		this.dirBuilders = dirBuilders;
	}

	public boolean gotToken(ParserEvent evt) {
		// Replaces the current builder. The old one survives only if DirectoryOpenListener listed
		// it.
		dirBuilders[0] = new DirectoryBuilder();
		return true;
	}
}
