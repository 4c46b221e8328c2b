package com.cytania.reader.tiff;

/**
 * The setter of an IFDEntryCollection; no member of it is called.
 */
class IECSetter extends IFDSetter {
	/**
	 * Keeps no reference to the collection it is given.
	 */
	IECSetter(IFDEntryCollection collection) {
	}
}
