package com.cytania.reader.tiff;

import com.cytania.reader.parser.ParserEvent;
import com.cytania.reader.parser.ParserListener;

/**
 * Reads the byte order of the directory.
 */
class ByteOrderListener implements ParserListener {
	private DirectoryBuilder[] dirBuilders;

	ByteOrderListener(DirectoryBuilder[] dirBuilders) {
		this.dirBuilders = dirBuilders;
	}

	public boolean gotToken(ParserEvent evt) {
		// Needs the builder made by DirectoryHeaderListener. Text that is not a number throws
		// NumberFormatException.
		dirBuilders[0].byteOrder = Integer.parseInt(XMLParser.getValue(evt, XMLUtil.byteOrderCloseTag));
		return true;
	}
}
