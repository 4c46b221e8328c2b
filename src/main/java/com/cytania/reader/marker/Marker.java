package com.cytania.reader.marker;

import com.cytania.uio.RandomAccessInput;

import java.io.DataOutput;
import java.io.IOException;

/**
 * A JPEG (or JPEG 2000 codestream) marker segment: 0xFF, tag, and for most tags a two byte length that counts
 * itself. Reading the content is left to readMarker(), which the creator calls once the subclass is set up.
 */
public abstract class Marker {
	protected RandomAccessInput ro;
	protected long offset;
	/** the segment's length field: the content plus the two length bytes */
	protected int length;
	protected int tag;

	public Marker() {
	}

	public Marker(int tag, int length) {
		this.tag = tag;
		this.length = length;
	}

	public Marker(RandomAccessInput ro) throws IOException {
		// Starts at the input's current pointer.
		this(ro, ro.getFilePointer());
	}

	/**
	 * Reads 0xFF, the tag and (unless the marker stands alone) the length; the pointer is left behind them.
	 */
	public Marker(RandomAccessInput ro, long offset) throws IOException {
		this.ro = ro;
		this.offset = offset;
		ro.seek(offset);
		// The 0xFF byte is skipped without being checked.
		ro.read();
		tag = ro.read();
		// isEmpty() runs inside this constructor, before any subclass field is set, so overrides
		// must not depend on those fields.
		if (!isEmpty()) {
			length = ro.readUnsignedShort();
		}
	}

	public abstract String getName();

	public void readMarker() throws IOException {
	}

	public int getLength() {
		return length;
	}

	public long getOffset() {
		return offset;
	}

	public int getTag() {
		return tag;
	}

	public void writeMarker(DataOutput out) throws IOException {
		writeMarker0(out);
	}

	/**
	 * Copies the segment as it is in the input.
	 */
	protected void writeMarker0(DataOutput out) throws IOException {
		// 2 bytes for 0xFF and the tag, plus length, which covers the length field and the
		// content.
		byte[] b = new byte[isEmpty() ? 2 : 2 + length];
		ro.seek(offset);
		ro.readFully(b);
		out.write(b);
	}

	/**
	 * @return true if the marker has no length and no content (SOI, EOI)
	 */
	protected boolean isEmpty() {
		return false;
	}

	public void close() {
		// Drops the input; writeMarker0 and skipMarker need it, so they must run before close().
		ro = null;
	}

	protected void skipMarker() throws IOException {
		// offset + 2 is the length field; adding length lands just past the content.
		ro.seek(offset + 2 + length);
	}
}
