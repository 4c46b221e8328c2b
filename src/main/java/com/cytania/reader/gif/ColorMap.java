package com.cytania.reader.gif;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

/**
 * A global or local colour table: three bytes (red, green, blue) per entry.
 */
class ColorMap {

	byte[] colorTable;

	ColorMap(RandomAccessInput input, long pos, int entries) throws IOException {
		// Example: 256 entries take 768 bytes.
		colorTable = new byte[entries * 3];
		input.seek(pos);
		input.readFully(colorTable);
	}

	/*
	 * ch is channel number: 0 red, 1 green, 2 blue
	 */
	byte[] getChannel(int ch) {
		// Entries are interleaved as red, green, blue, so channel ch of entry i is at i * 3 + ch.
		byte[] channel = new byte[colorTable.length / 3];
		for (int i = 0; i < channel.length; i++) {
			channel[i] = colorTable[i * 3 + ch];
		}
		return channel;
	}
}
