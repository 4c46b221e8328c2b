package com.cytania.reader.tiff;

/**
 * Meta of the EXIF IFD pointer (0x8769): its value is the offset of an IFD.
 */
class ExifPointerMeta extends IFDEntryMeta {

	ExifPointerMeta(String name, int tag, int type, int count) {
		super(name, tag, type, count);
		// Marks the value as the offset of an IFD.
		ifdPointer = true;
	}
}
