/*
 * Splits an object's body into consecutive pattern records, each starting with its own length,
 * until the bytes consumed reach the object's length. Writing emits each record's stored fields
 * and raw bytes in read order, so the body keeps its layout and size.
 */
package com.cytania.reader.ps6.obj;

import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.ReadUtil;
import com.cytania.util.Vector;

import java.io.DataOutput;
import java.io.IOException;

public class Patterns extends PsdObject {
	public static final String KEY = "".intern();

	Vector patterns;

	public Patterns(RandomAccessInput input) throws IOException {
		super(input);
	}

	@Override
	protected void readBody() throws IOException {
		// set here: readBody runs inside super(), before field initialisers
		patterns = new Vector();
		for (int i = 0; i < length;) {
			Pattern pattern = new Pattern(ro);
			patterns.add(pattern);
			// A record's length counts the whole record, its own length field included, so i
			// tracks the bytes consumed. The check in the Pattern constructor keeps each length at
			// least 20, so the loop always advances.
			i += pattern.getLength();
		}
	}

	@Override
	protected void writeBody(DataOutput output) throws IOException {
		for (int i = 0; i < patterns.size(); i++) {
			Pattern pattern = (Pattern)patterns.elementAt(i);
			pattern.write(output);
		}
	}

	public static class Pattern {
		int length;
		int version;
		int colorMode;
		short[] point;
		int nameLength;
		String name;
		byte[] nameBytes;

		byte[] data;

		public Pattern(RandomAccessInput input) throws IOException {
			length = input.readInt();
			version = input.readInt();
			colorMode = input.readInt();
			point = new short[2];
			ReadUtil.readFully(input, point);
			nameLength = input.readInt();
			// Twenty bytes are the five fixed fields: length, version, colour mode, two shorts and
			// name length. For example, length 52 with nameLength 8 leaves 24 data bytes. The
			// check keeps that size from going negative.
			if (length < 20 || nameLength < 0 || nameLength > length - 20) {
				throw new IOException("Invalid pattern length: " + length + ", name length: " + nameLength);
			}
			byte[] b = new byte[nameLength];
			input.readFully(b);
			name = new String(b);
			// The raw bytes are kept so write re-emits the name exactly as read, not as re-encoded
			// from the decoded String.
			nameBytes = b;
			data = new byte[length - 20 - nameLength];
			input.readFully(data);
		}

		void write(DataOutput output) throws IOException {
			output.writeInt(length);
			output.writeInt(version);
			output.writeInt(colorMode);

			output.writeShort(point[0]);
			output.writeShort(point[1]);

			output.writeInt(nameLength);
			output.write(nameBytes);

			output.write(data);
		}

		public int getLength() {
			return length;
		}

		public int getVersion() {
			return version;
		}

		public int getColorMode() {
			return colorMode;
		}

		public short[] getPoint() {
			return point;
		}

		public int getNameLength() {
			return nameLength;
		}

		public String getName() {
			return name;
		}

		public byte[] getData() {
			return data;
		}
	}
}
