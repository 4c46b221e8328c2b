package com.cytania.reader.tiff;

/**
 * Editor of the EXIF of a TiffReader (TiffReader.getExifEditor); no member of it is called.
 */
public class IFDEditor {
	final EXIF exif;

	IFDEditor(EXIF exif) {
		this.exif = exif;
	}
}
