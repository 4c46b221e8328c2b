package com.cytania.reader.mng.chunk;

/**
 * A DBYK entry: chunk name, polarity and keyword.
 */
class SequenceEntry {
	/**
	 * The chunk name is kept as raw bytes.
	 */
	byte[] name;
	int polarity;
	String keyword;
}
