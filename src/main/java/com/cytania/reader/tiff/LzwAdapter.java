package com.cytania.reader.tiff;

import com.cytania.reader.ImageInfo;
import com.cytania.uio.RandomAccessInput;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes LZW (compression 5) strips or tiles; UncompressedAdapter undoes the predictor.
 */
public class LzwAdapter extends UncompressedAdapter {

	public LzwAdapter(ImageInfo info, RandomAccessInput ro, ImageFileDirectory ifd, int byteOrder) {
		super(info, ro, ifd, byteOrder);
	}

	protected byte[] decode(byte[] data, int size) throws IOException {
		byte[] out = new byte[size];
		InputStream in = new LzwInputStream(new ByteArrayInputStream(data));
		int o = 0;
		int n;
		// Reads until size bytes are filled or the stream ends. If the data are short, the tail
		// stays 0 and later steps still use it.
		while (o < size && (n = in.read(out, o, size - o)) > 0) {
			o += n;
		}
		return out;
	}
}
