package com.cytania.reader.tiff;

/**
 * Meta of FlashpixVersion (0xA000).
 */
class FlashpixVersionMeta extends IFDEntryMeta {

	/**
	 * Passes the given count on to the IFDEntryMeta constructor.
	 */
	FlashpixVersionMeta(String name, int tag, int type, int count) {
		super(name, tag, type, count);
	}
}
