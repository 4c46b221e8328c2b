package com.cytania.reader.tiff;

/**
 * Collects the entries of one IFD read from XML.
 */
class DirectoryBuilder {
	int byteOrder;

	/**
	 * Each IFD gets the byte order current when it is created.
	 */
	final IFDEntryCollection builder = new IFDEntryCollection() {
		public ImageFileDirectory createIFD() {
			ImageFileDirectory ifd = super.createIFD();
			ifd.byteOrder = byteOrder;
			return ifd;
		}
	};
}
