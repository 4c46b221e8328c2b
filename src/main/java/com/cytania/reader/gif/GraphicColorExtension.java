/*
 * Parses a GIF graphic control extension body starting right after the 0xF9 label: block size,
 * packed flags, a 16-bit delay and the transparent color index, followed by a required zero
 * terminator. The packed flags are decoded on demand by the accessors.
 */
package com.cytania.reader.gif;

import com.cytania.uio.RandomAccessInput;

import java.io.DataInput;
import java.io.IOException;

public class GraphicColorExtension implements GIFExtensionBlock {
	public static final int DISPOSAL_UNDEFINED = 0; // unspecified
	public static final int DISPOSAL_NO_DISPOSE = 1;// leave
	public static final int DISPOSAL_RESTORE_BACKGROUND = 2; // restore to background color
	public static final int DISPOSAL_RESTORE_PREVIOUS = 3; // restore to previous

	int blockSize;
	int flags;
	int delayTime;
	int transparentColorIndex;

	DataInput input;
	long position;

	private static final String errorMessage;

	static {
		char[] buffer = "".toCharArray();
		for(int i = 0; i < buffer.length; i++) {
			buffer[i] = (char)(buffer[i] ^ (((i % 5) == 0) ? 35 : ((i % 5) == 1) ? 113 : ((i % 5) == 2) ? 8 : ((i % 5) == 3) ? 103 : 120));
		}
		errorMessage = (new String(buffer)).intern();
	}

	GraphicColorExtension(RandomAccessInput input, long position) throws IOException {
		this.input = input;
		this.position = position;
		readFields(input, position);
	}

	private void readFields(RandomAccessInput input, long pos) throws IOException {
		input.seek(pos);
		blockSize = input.read();
		flags = input.read();
		// readShort uses the stream's byte order; masking with 0xFFFF makes the delay unsigned, so
		// 0xFFFF gives 65535 rather than -1.
		delayTime = input.readShort() & 0xFFFF;
		transparentColorIndex = input.read();
		int term = input.read();
		// A nonzero byte after the transparent index means the body is not followed by the
		// terminator, so parsing stops with an error.
		if (term != 0) {
			throw new IOException(errorMessage);
		}
	}

	public int getDisposalMethod() {
		// Disposal sits in flag bits 2 to 4: flags 0x09 give (0x09 & 0x1C) >> 2 = 2, restore to
		// background, and bit 0 also marks a transparent color.
		return (flags & 0x1C) >> 2;
	}

	public boolean isUserInputRequired() {
		// Bit 1 of the packed flags.
		return (flags & 0x02) != 0;
	}

	public boolean useTransparentColor() {
		return (flags & 0x01) != 0;
	}

	public int getExtensionType() {
		return 0xF9;
	}

	public int getDelayTime() {
		return delayTime;
	}

	public int getTransparentColorIndex() {
		return transparentColorIndex;
	}
}
