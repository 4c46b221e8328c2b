package com.cytania.reader.tiff;

import com.cytania.reader.ImageInfo;
import com.cytania.uio.RandomAccessInput;

/**
 * Decodes the uncompressed images of the cameras TiffReader singles out by their Make; their colour filter
 * array (CFA) data, which this way do not reach RawBayerProducer, come out as grey.
 */
public class MakeSpecificAdapter extends UncompressedAdapter {

	public MakeSpecificAdapter(ImageInfo info, RandomAccessInput ro, ImageFileDirectory ifd, int byteOrder) {
		super(info, ro, ifd, byteOrder);
		// 32803 is read as grey (1), since TiffPixelConverter rejects any photometric value it
		// does not list.
		if (photometric == 32803) {
			photometric = 1;
		}
	}
}
