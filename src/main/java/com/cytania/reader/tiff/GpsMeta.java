package com.cytania.reader.tiff;

/**
 * Meta of a tag of the GPS IFD, in the GPS category.
 */
class GpsMeta extends IFDEntryMeta {

	/**
	 * Without a count; the four-argument form passes one on to IFDEntryMeta.
	 */
	GpsMeta(String name, int tag, int type) {
		super(name, tag, type);
	}

	GpsMeta(String name, int tag, int type, int count) {
		super(name, tag, type, count);
	}

	// the category names are hidden literals: IFDEntryMeta registers its three categories under "",
	// so EXIF, GPS and interoperability tags share that one category
	public String getCategory() {
		return "";
	}
}
