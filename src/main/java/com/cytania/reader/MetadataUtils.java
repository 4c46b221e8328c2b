package com.cytania.reader;

import com.cytania.reader.tiff.EXIF;
import com.cytania.reader.tiff.TiffReader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Metadata helpers.
 */
public class MetadataUtils {

	/**
	 * @return the XMP packet as a 2-byte length (the low 16 bits of the byte count), then its UTF-8 bytes
	 */
	public static byte[] encodeXMP(String xml) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] utf8 = xml.getBytes(StandardCharsets.UTF_8);
		// writeShort keeps only the low 16 bits, so 70000 bytes are recorded as 4464.
		new DataOutputStream(out).writeShort(utf8.length);
		out.write(utf8);
		return out.toByteArray();
	}

	/**
	 * @return the EXIF of the first IFD of the reader, with its EXIF, GPS and interoperability IFDs
	 */
	public static EXIF getExif(TiffReader reader) {
		return new EXIF(reader.getTopLevelIFD(0));
	}
}
