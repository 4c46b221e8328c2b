package com.cytania.reader.tiff;

/**
 * Editor of the EXIF of a TiffReader (TiffReader.getExifEditor); no member of it is called.
 */
public class IFDEditor {
	/**
	 * The EXIF argument is not kept.
	 */
	IFDEditor(EXIF exif) {
	}
}
