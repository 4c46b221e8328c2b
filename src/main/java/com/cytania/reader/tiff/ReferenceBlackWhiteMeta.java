package com.cytania.reader.tiff;

/**
 * Meta of ReferenceBlackWhite (0x214).
 */
class ReferenceBlackWhiteMeta extends IFDEntryMeta {

	/**
	 * All arguments pass unchanged to IFDEntryMeta.
	 */
	ReferenceBlackWhiteMeta(String name, int tag, int type, int count) {
		super(name, tag, type, count);
	}
}
