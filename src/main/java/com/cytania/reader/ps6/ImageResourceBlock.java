package com.cytania.reader.ps6;

import com.cytania.uio.RandomAccessIO;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.Sys;
import com.cytania.uio.io.IOutils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Represents an ImageResourceBlock
 *
 */

public class ImageResourceBlock {
	public static int debugFlag;
	private static String[] decodedStrings;
	static {
		String[] str = new String[2];
		str[0] = decode("");
		str[1] = decode("");
		decodedStrings = str;
	}

	// reverses the character-wise XOR applied to the stored strings
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
			case 0:
				key = 111;
				break;
			case 1:
				key = 66;
				break;
			case 2:
				key = 95;
				break;
			case 3:
				key = 59;
				break;
			default:
				key = 58;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	protected final static int TYPE_0 = 0;
	protected final static int TYPE_1 = 1;
	protected final static int TYPE_2 = 2;
	protected final static int TYPE_3 = 3;
	protected final static int IDENT_0 = 4;
	protected final static int IDENT_1 = 5;
	protected final static int HEADER_LENGTH = 6;
	protected final static int SIZE_LENGTH = 4;

	protected final static int NAME_0 = 6;

	protected byte[] header;

	protected int nameLength;
	protected byte[] name;
	String nameText;
	protected byte[] size;

	protected byte[] data;

	long headerStart;
	long dataOffset;
	int blockId;
	RandomAccessInput input;

	protected ImageResourceBlock(int id, byte[] data, String name) {
		header = new byte[HEADER_LENGTH];
		// 8BIM
		header[TYPE_0] = 56;
		header[TYPE_1] = 66;
		header[TYPE_2] = 73;
		header[TYPE_3] = 77;

		header[IDENT_0] = (byte) ((id >> 8) & 0xff);
		header[IDENT_1] = (byte) ((id >> 0) & 0xff);

		blockId = id;

		if (name == null || name.length() == 0) {
			nameLength = 0;
			this.name = new byte[2];
			this.name[0] = 0;
			this.name[1] = 0;
		} else {
			byte[] bytes = name.getBytes();
			nameLength = bytes.length;
			// length of string including size byte must be even
			// if length of string is even, then add 1
			if ((nameLength & 1) == 0) {
				nameLength += 1;
			}
			this.name = new byte[nameLength + 1];
			this.name[0] = (byte) (bytes.length & 0xff);
			for (int i = 0; i < bytes.length; i++) {
				this.name[i + 1] = bytes[i];
			}
		}

		size = new byte[SIZE_LENGTH];
		for (int i = 0; i < size.length; i++) {
			int shift = (size.length - i - 1) * 8;
			size[i] = (byte) ((data.length >> shift) & 0xff);
		}

		this.data = data;

		nameText = name;
	}

	/**
	 * InputStream must be created from a ramdomAccessInput like
	 * RandomAccessInputStream, RandomAccessFile, etc.<br>
	 * It's used to navigate to desired position of stream f.e to rewrite data
	 * without need to rewrite entire stream.
	 * 
	 * @param ris
	 *            an input to read from
	 * @throws IOException
	 */
	public ImageResourceBlock(RandomAccessInput ris) throws IOException {
		this.input = ris;
		this.headerStart = ris.getFilePointer();
		header = new byte[HEADER_LENGTH];
		ris.readFully(header);

		if (!is8BIM()) {
			boolean _8bim = false;
			int nullbytes = 0;
			// skip up to 4 leading bytes looking for the 8BIM signature
			while (nullbytes < 4) {
				shiftHeaderAndRead();
				nullbytes++;
				if (is8BIM()) {
					_8bim = true;
					break;
				}
			}
			if (_8bim) {
				headerStart += nullbytes;
			} else {
				ris.seek(headerStart);
				throw new IOException(decodedStrings[0]);
			}

		}

		nameLength = ris.read();
		if (nameLength == 0) {
			name = new byte[2];
			ris.read();
			nameLength = 2;
		} else {
			// an even length is followed by a padding byte
			name = new byte[(nameLength | 1) + 1];
			name[0] = (byte) (nameLength & 0xff);
			ris.readFully(name, 1, name.length - 1);
		}

		size = new byte[SIZE_LENGTH];
		ris.read(size, 0, size.length);
		int dataLength = (unsignedByteAt(size, 0) << 24) + (unsignedByteAt(size, 1) << 16)
				+ (unsignedByteAt(size, 2) << 8) + (unsignedByteAt(size, 3));
		dataOffset = ris.getFilePointer();
		this.data = readData(ris, dataLength);
		if (dataLength % 2 != 0) {
			ris.read(); // skip one padding byte
		}
		blockId = readBlockId();
		nameText = decodeName();
	}

	private static byte[] readData(RandomAccessInput ris, int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid data length: " + (length & 0xffffffffL));
		}
		int chunk = Math.min(length, 65536);
		if (length <= chunk) {
			byte[] b = new byte[length];
			ris.readFully(b);
			return b;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
		byte[] buf = new byte[chunk];
		int remaining = length;
		while (remaining > 0) {
			int n = Math.min(remaining, buf.length);
			ris.readFully(buf, 0, n);
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	void shiftHeaderAndRead() throws IOException {
		for (int i = 0; i < header.length - 1; i++) {
			header[i] = header[i + 1];
		}
		header[5] = (byte) input.read();
	}

	/**
	 * Gets IRBMeta object for this block
	 * 
	 * @return IRBMeta object for this block
	 */
	public IRBMeta getMeta() {
		return IRBMeta.getIrbMeta(getID());
	}

	/**
	 * returns true if block has 8BIM type (<b>8</b>BIM)
	 */
	public boolean is8BIM() {
		int value = readBigEndianInt(header, 0);
		return value == 0x3842494d;
	}

	/**
	 * Gets name length
	 * 
	 * @return name length
	 */
	public int getNameLength() {
		return name.length;
	}

	/**
	 * 
	 * @return name of this block
	 */
	public String getName() {
		return nameText;
	}

	private String decodeName() {
		return new String(name, 1, name[0] & 0xff);
	}

	/**
	 * Gets ID of block.
	 * 
	 * @return block ID
	 */
	public int getID() {
		return blockId;
	}

	private int readBlockId() {
		int ib0 = unsignedByteAt(header, IDENT_0);
		int ib1 = unsignedByteAt(header, IDENT_1);
		return ((ib0 << 8) + ib1);
	}

	/**
	 * 
	 * @return size of data of this block
	 */
	public int getDataSize() {
		return data.length;
	}

	/**
	 * 
	 * @return data of this block
	 */
	public byte[] getData() {
		return data;
	}

	/**
	 * This method can be used to rewrite this block's data. Works only if the
	 * block was read from a RandomAccessIO.
	 * 
	 * @throws IOException
	 */
	public void writeData() throws IOException {
		if (input instanceof RandomAccessIO) {
			RandomAccessIO raio = (RandomAccessIO) input;
			raio.seek(dataOffset);
			raio.write(data);
			raio.flush();
		} else {
			throw new IOException(decodedStrings[1]);
		}
	}

	private static int unsignedByteAt(byte[] buff, int pos) {
		return buff[pos] & 0xff;
	}

	private static int readBigEndianInt(byte[] buff, int i) {
		return ((buff[i] & 0xff) << 24) + ((buff[i + 1] & 0xff) << 16) + ((buff[i + 2] & 0xff) << 8)
				+ (buff[i + 3] & 0xff);

	}

	/**
	 * 
	 * @return total length of block in bytes
	 */
	public int getLength() {
		int length = header.length + name.length + size.length + data.length;
		// padding
		if (data.length % 2 != 0) {
			length++;
		}
		return length;
	}

	public byte[] getIrb(byte[] buff, int offset) {
		System.arraycopy(header, 0, buff, offset, header.length);
		System.arraycopy(name, 0, buff, offset + header.length, name.length);
		System.arraycopy(size, 0, buff, offset + header.length + name.length, size.length);
		System.arraycopy(data, 0, buff, offset + header.length + name.length + size.length, data.length);
		// padding
		if (data.length % 2 != 0) {
			buff[offset + getLength() - 1] = 0;
		}
		return buff;

	}

	/**
	 * Creates a binary representation of this block
	 * 
	 * @return this block as byte array
	 */
	public byte[] getIrb() {
		byte[] irb = new byte[getLength()];
		return getIrb(irb, 0);
	}

	/**
	 * Writes this block to given output stream.
	 * 
	 * @param os
	 *            OuptputStream to write to
	 * @throws IOException
	 */
	public void writeIrb(OutputStream os) throws IOException {
		os.write(header);
		os.write(name);
		os.write(size);
		os.write(data);
		// padding
		if (data.length % 2 != 0) {
			os.write(0);
		}
	}

	protected static void debug(byte[] buff) {
		for (int i = 0; i < buff.length - 1; i += 2) {
			IOutils.printHexByte(buff[i]);
			IOutils.printHexByte(buff[i + 1]);
			Sys.out.print(" ");
		}
		Sys.out.println();
	}

	/**
	 * Prints id, description and hex dump of this block
	 */
	public void debug() {
		IRBMeta irbMeta = getMeta();
		System.out.println(readBlockId());
		Sys.out.println(irbMeta.getShortDescription());
		debug(header);
		debug(name);
		debug(size);
		debug(data);
		Sys.out.println();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getID()).append(" ");
		sb.append(getMeta().getShortDescription()).append(" ");
		int length = Math.min(data.length, 50);
		String s = new String(data, 0, length);
		s = s.replace('\000', ' ');
		sb.append(s);
		return sb.toString();
	}
}
