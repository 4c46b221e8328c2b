package com.cytania.reader.tiff;

import com.cytania.reader.ImageInfo;
import com.cytania.uio.RandomAccessInput;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * Decodes the strips or tiles of the compressions TiffReader has no other decoder for: PackBits (32773) and
 * Deflate (8, 32946); any other compression fails with an IOException.
 */
public class StripAdapter extends UncompressedAdapter {
	int compression;

	public StripAdapter(ImageInfo info, RandomAccessInput ro, ImageFileDirectory ifd, int byteOrder) {
		super(info, ro, ifd, byteOrder);
		compression = ifd.get.compression().value;
	}

	protected byte[] decode(byte[] data, int size) throws IOException {
		byte[] out = new byte[size];
		if (compression == 32773) {
			int i = 0;
			int o = 0;
			while (o < size && i < data.length) {
				// For the header n, 0..127 copies n + 1 literal bytes, -127..-1 repeats the next
				// byte 1 - n times, and -128 does nothing.
				int n = data[i++];
				if (n >= 0) {
					// The copy stops at the end of out or data. i and o still advance by n + 1,
					// which ends the loop.
					System.arraycopy(data, i, out, o, Math.min(n + 1, Math.min(size - o, data.length - i)));
					i += n + 1;
					o += n + 1;
				} else if (n != -128 && i < data.length) {
					byte b = data[i++];
					for (int k = 1 - n; k > 0 && o < size; k--) {
						out[o++] = b;
					}
				}
			}
		} else if (compression == 8 || compression == 32946) {
			// The zlib stream is read until size bytes are out. If it is short, the rest stays 0.
			InputStream in = new InflaterInputStream(new ByteArrayInputStream(data));
			try {
				int o = 0;
				int n;
				while (o < size && (n = in.read(out, o, size - o)) > 0) {
					o += n;
				}
			} catch (EOFException e) {
				// the data end early: the rest stays 0
			}
		} else {
			// The message is the compression number.
			throw new IOException(String.valueOf(compression));
		}
		return out;
	}
}
