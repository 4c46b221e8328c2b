package com.cytania.reader.tiff;

import com.cytania.reader.eps.VKey;
import com.cytania.reader.parser.ParserEvent;
import com.cytania.reader.parser.ParserListener;
import com.cytania.reader.parser.StreamParser;
import com.cytania.uio.RandomAccessInput;

import java.io.IOException;
import java.util.Hashtable;

/**
 * The parser of XMLUtil's XML: a StreamParser whose listeners are added by the name of their key.
 */
class XMLParser extends StreamParser {
	private Hashtable keysByName = new Hashtable();

	XMLParser(XMLUtil util) {
	}

	public void register(VKey key) {
		super.register(key);
		// The key is kept by name for addParserListener; a later key with the same name replaces
		// the earlier one.
		keysByName.put(key.name, key);
	}

	void addParserListener(String name, ParserListener listener) {
		// An unregistered name passes a null key.
		addParserListener((VKey) keysByName.get(name), listener);
	}

	void parse(RandomAccessInput in) throws IOException {
		// Parses the whole input, from offset 0 to its length.
		parse(in, 0, in.length());
	}

	/**
	 * @return the text between an open tag and its close tag on the line of the tag
	 */
	static String getValue(ParserEvent evt, String closeTag) {
		String s = evt.getEntry().getArguments(0).getArgument(0);
		// Cuts closeTag's length off the end, e.g. "42</x>" with "</x>" gives "42"; a shorter
		// argument throws StringIndexOutOfBoundsException.
		return s.substring(0, s.length() - closeTag.length());
	}
}
