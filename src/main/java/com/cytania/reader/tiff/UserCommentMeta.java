package com.cytania.reader.tiff;

/**
 * Meta of UserComment (0x9286).
 */
class UserCommentMeta extends IFDEntryMeta {

	/**
	 * Passes name, tag and type through unchanged; adds no behaviour of its own.
	 */
	UserCommentMeta(String name, int tag, int type) {
		super(name, tag, type);
	}
}
