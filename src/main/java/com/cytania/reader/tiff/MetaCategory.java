package com.cytania.reader.tiff;

import java.util.Hashtable;

/**
 * The metas of a group of tags whose numbers clash with other groups (EXIF, GPS, interoperability).
 */
class MetaCategory {
	final Hashtable metasByName = new Hashtable();
	final Hashtable metasByTag = new Hashtable();

	/**
	 * The name is not kept; only the two tables hold state.
	 */
	MetaCategory(String name) {
	}
}
