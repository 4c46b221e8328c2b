package com.cytania.reader.gif;

/**
 * An extension block of a GIF page (introduced by 0x21), known by its label.
 */
public interface GIFExtensionBlock {

	/**
	 * The label byte that follows 0x21, such as 0xFE for a comment extension.
	 */
	int getExtensionType();
}
