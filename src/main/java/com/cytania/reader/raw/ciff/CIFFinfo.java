package com.cytania.reader.raw.ciff;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * Finds the images in the root heap of a CIFF (CRW) file: the raw data (record 0x2005), the JPEG
 * (0x2007) and the thumbnail (0x2008). The heap starts after the header and ends with the file; its last
 * 4 bytes give the offset of its record table: a count, then records of tag, length and offset.
 */
public class CIFFinfo {

	/**
	 * -1 means no record with that tag was found; the getters return it as is.
	 */
	long imageOffset = -1;
	long previewOffset = -1;
	long thumbnailOffset = -1;

	public CIFFinfo(RandomAccessInput ro) throws IOException {
		ro.seek(0);
		int order = ro.readUnsignedShort();
		if (order != RandomAccessInput.LITTLE_ENDIAN && order != RandomAccessInput.BIG_ENDIAN) {
			throw new IOException();
		}
		ro.setByteOrder(order);
		// Read unsigned, so a start above 2^31 stays positive.
		long heapStart = ro.readInt() & 0xffffffffL;
		long length = ro.length();
		ro.seek(length - 4);
		// The last 4 bytes hold the table offset relative to the heap start, not to the file.
		ro.seek(heapStart + (ro.readInt() & 0xffffffffL));
		int count = ro.readUnsignedShort();
		for (int i = 0; i < count; i++) {
			int tag = ro.readUnsignedShort();
			// Record length, not needed to find the image.
			ro.readInt();
			long offset = heapStart + (ro.readInt() & 0xffffffffL);
			// Only the low 14 bits identify the record. A later record with the same tag replaces
			// the earlier offset.
			switch (tag & 0x3fff) {
				case 0x2005:
					imageOffset = offset;
					break;
				case 0x2007:
					previewOffset = offset;
					break;
				case 0x2008:
					thumbnailOffset = offset;
					break;
			}
		}
	}

	public long getImageOffset() {
		return imageOffset;
	}

	public long getPreviewOffset() {
		return previewOffset;
	}

	public long getThumbnailOffset() {
		return thumbnailOffset;
	}
}
