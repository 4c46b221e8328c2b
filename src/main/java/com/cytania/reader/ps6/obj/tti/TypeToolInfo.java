/*
 * Parses a body in one fixed order: version, six transform doubles, font faces, styles, text info,
 * colour space with four values, and an anti-alias byte. writeBody emits the same sequence through
 * the nested records' own write methods, so both must stay in step. The helpers handle
 * length-prefixed strings padded to an even size.
 */
package com.cytania.reader.ps6.obj.tti;

import com.cytania.reader.ps6.obj.PsdObject;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.ReadUtil;

import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;

public class TypeToolInfo extends PsdObject {
	public static final String KEY  = "".intern();

	short version;
	double[] transform;

	short fontVersion;
	short facesCount;
	FontFacesInfo[] fontFacesInfos;

	short stylesCount;
	StyleInfo[] styleInfos;

	TextInfo textInfo;

	short colorSpace;
	short[] colorData;

	byte antiAlias;

	public static boolean disabled = false;

	public TypeToolInfo(RandomAccessInput input) throws IOException {
		super(input);
	}

	@Override
	protected void readBody() throws IOException {
		version = ro.readShort();
		transform = new double[6];
		ReadUtil.readFully(ro, transform);
		fontVersion = ro.readShort();
		facesCount = ro.readShort();
		// A negative count would make the array allocation fail, so it is rejected as a corrupt
		// body. Zero gives an empty array.
		if (facesCount < 0) {
			throw new IOException("Invalid faces count: " + facesCount);
		}
		fontFacesInfos = new FontFacesInfo[facesCount];
		for (int i = 0; i < fontFacesInfos.length; i++) {
			fontFacesInfos[i] = new FontFacesInfo(ro);
		}
		stylesCount = ro.readShort();
		if (stylesCount < 0) {
			throw new IOException("Invalid styles count: " + stylesCount);
		}
		styleInfos = new StyleInfo[stylesCount];
		for (int i = 0; i < styleInfos.length; i++) {
			// Each style record is given the font version read earlier, so fontVersion must be
			// read before this loop.
			styleInfos[i] = new StyleInfo(fontVersion, ro);
		}
		textInfo = new TextInfo(ro);

		colorSpace = ro.readShort();
		colorData = new short[4];
		ReadUtil.readFully(ro, colorData);

		antiAlias = ro.readByte();

	}

	@Override
	protected void writeBody(DataOutput output) throws IOException {
		output.writeShort(version);
		for (int i = 0; i < transform.length; i++) {
			output.writeDouble(transform[i]);
		}

		output.writeShort(fontVersion);

		// Each stored count equals its array's length, because each array was sized from its count
		// when read.
		output.writeShort(facesCount);
		for (int i = 0; i < fontFacesInfos.length; i++) {
			fontFacesInfos[i].write(output);
		}

		output.writeShort(stylesCount);
		for (int i = 0; i < styleInfos.length; i++) {
			styleInfos[i].write(output);
		}

		textInfo.write(output);

		output.writeShort(colorSpace);
		for (int i = 0; i < colorData.length; i++) {
			output.writeShort(colorData[i]);
		}

		output.writeByte(antiAlias);
		
	}
	
	public short getVersion() {
		return version;
	}

	public double[] getTransform() {
		return transform;
	}

	public short getFontVersion() {
		return fontVersion;
	}

	public short getFacesCount() {
		return facesCount;
	}

	public FontFacesInfo[] getFontFacesInfos() {
		return fontFacesInfos;
	}

	public short getStylesCount() {
		return stylesCount;
	}

	public StyleInfo[] getStyleInfos() {
		return styleInfos;
	}

	public TextInfo getTextInfo() {
		return textInfo;
	}

	public short getColorSpace() {
		return colorSpace;
	}

	public short[] getColorData() {
		return colorData;
	}

	public byte getAntiAlias() {
		return antiAlias;
	}

	/**
	 * Reads one length byte (0 to 255), then that many bytes, then a pad byte when the total is
	 * odd. For example, length 4 uses 5 bytes and then skips a sixth.
	 */
	static String readPascalString(RandomAccessInput input) throws IOException {
		int length = input.read();
		if (length < 0) {
			throw new EOFException();
		}
		byte[] b = new byte[length];
		input.readFully(b);

		// length byte plus data is padded to an even size
		int size = 1 + length;
		if ((size & 1) != 0) {
			input.read();
		}
		
		return new String(b);
	}

	static void writePascalString(String str, DataOutput output)
			throws IOException {
		// writeByte keeps only the low eight bits of the count, so strings of up to 255 bytes
		// round-trip; the pad mirrors readPascalString.
		byte[] b = str.getBytes();
		int length = b.length;
		output.writeByte(length);
		output.write(b);

		int size = 1 + length;
		if ((size & 1) != 0) {
			output.write(0);
		}

	}

}
