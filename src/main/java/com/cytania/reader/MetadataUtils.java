package com.cytania.reader;

import com.cytania.reader.tiff.EXIF;
import com.cytania.reader.tiff.TiffReader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Metadata helpers.
 */
public class MetadataUtils {

	/**
	 * @return the XMP packet as written by DataOutput.writeUTF: a 2-byte length, then the bytes
	 */
	public static byte[] encodeXMP(String xml) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new DataOutputStream(out).writeUTF(xml);
		return out.toByteArray();
	}

	/**
	 * @return the EXIF of the first IFD of the reader, with its EXIF, GPS and interoperability IFDs
	 */
	public static EXIF getExif(TiffReader reader) {
		return new EXIF(reader.getTopLevelIFD(0));
	}
}
