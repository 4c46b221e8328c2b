package com.cytania.reader.tiff;

/**
 * Meta of ExifVersion (0x9000).
 */
class ExifVersionMeta extends IFDEntryMeta {

	/**
	 * Adds nothing to IFDEntryMeta.
	 */
	ExifVersionMeta(String name, int tag, int type, int count) {
		super(name, tag, type, count);
	}
}
