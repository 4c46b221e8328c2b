package com.cytania.reader.ps6.obj;

import com.cytania.uio.RandomAccessInput;

import java.io.DataOutput;
import java.io.IOException;

public class PsdObject {
	String signature;
	String key;
	int length;
	protected RandomAccessInput ro;
	/**
	 * Offset of the object
	 */
	long offset;

	public static int legacyFlag;

	private static String charset = "".intern();

	/**
	 * Reads header and body from input, then positions input after the body.
	 */
	public PsdObject(RandomAccessInput input) throws IOException {
		readHeader(input);
		try {
			readBody();
		} finally {
			skipBody();
		}
	}

	/**
	 * Read header information from input
	 */
	private final void readHeader(RandomAccessInput input) throws IOException {
		this.ro = input;
		offset = input.getFilePointer();

		byte[] b = new byte[4];

		input.readFully(b);
		signature = new String(b);

		input.readFully(b);
		key = new String(b);

		length = input.readInt();
	}

	/**
	 * Read body again, starting at the beginning of the object's data.
	 */
	public final void read() throws IOException {
		ro.seek(offset + 12);
		try {
			readBody();
		} finally {
			skipBody();
		}
	}

	/**
	 * Read information. Should be implemented in classes which need detailed 
	 * information. You may use readData() method to keep all data in byte array.
	 */
	protected void readBody() throws IOException {
	}

	private final void skipBody() throws IOException {
		ro.seek(offset + 12 + length);
	}

	protected final byte[] readData() throws IOException {
		if (length < 0) {
			throw new IOException("Invalid object length: " + length);
		}
		byte[] b = new byte[length];
		ro.seek(offset + 12);
		ro.readFully(b);
		return b;
	}

	/**
	 * Write everything
	 */
	public final void write(DataOutput output) throws IOException {
		writeHeader(output);
		writeBody(output);
	}

	/**
	 * Write information about section. By default it just writes data.
	 * Subclasses should implement something more useful
	 */
	protected void writeBody(DataOutput output) throws IOException {
		output.write(readData());
	}

	/**
	 * Write header information into output
	 */
	private final void writeHeader(DataOutput output) throws IOException {
		output.write(signature.getBytes(charset));
		output.write(key.getBytes(charset));
		output.writeInt(length);
	}

	public String getSignature() {
		return signature;
	}

	public String getKey() {
		return key;
	}

	public int getLength() {
		return length;
	}
}
