/*
 * Splits the data of an image resource block into IPTC entries. parseEntry reads one entry at a
 * time and reports through a one-element array how many bytes it consumed, and the readers advance
 * by that count. Entries go either into a bare HashBag (parseIPTC) or into an IPTCEntryCollection
 * (readIPTC), each tagged with the block it came from.
 */
package com.cytania.reader.iptc;

import com.cytania.reader.ps6.ImageResourceBlock;
import com.cytania.util.HashBag;

public class IPTCParser {
	public static HashBag parseIPTC(ImageResourceBlock ir) {
		byte[] data = ir.getData();
		HashBag parsed = new HashBag();
		int offset = 0;
		int[] count = new int[1];

		// The first entry is parsed without checking the data length; the loop then continues only
		// while at least six bytes remain.
		do {
			IPTCEntry entry = parseEntry(data, count, offset);
			entry.resourceBlock = ir;
			offset += count[0];

			parsed.put(new String("" + entry.getRecordNumber() + "" + entry.getDataSetNumber()), entry);

		} while (offset < data.length - 5);

		return parsed;
	}

	public static IPTCEntryCollection readIPTC(ImageResourceBlock ir) {
		return readIPTC(new IPTCEntryCollection(), ir);
	}

	public static IPTCEntryCollection readIPTC(ImageResourceBlock[] blocks) {
		IPTCEntryCollection all = new IPTCEntryCollection();
		for (int i = 0; i < blocks.length; i++) {
			readIPTC(all, blocks[i]);
		}
		return all;
	}

	public static IPTCEntryCollection readIPTC(IPTCEntryCollection all, ImageResourceBlock[] blocks) {
		if (all == null) {
			all = new IPTCEntryCollection();
		}
		for (int i = 0; i < blocks.length; i++) {
			readIPTC(all, blocks[i]);
		}
		return all;
	}

	/**
	 * An IllegalArgumentException from addEntry ends reading of this block; entries already added
	 * are kept and returned.
	 */
	public static IPTCEntryCollection readIPTC(IPTCEntryCollection all, ImageResourceBlock ir) {
		if (all == null) {
			all = new IPTCEntryCollection();
		}
		int[] count = new int[1];
		byte[] data = ir.getData();

		int offset = 0;

		do {
			IPTCEntry entry = parseEntry(data, count, offset);
			entry.resourceBlock = ir;
			offset += count[0];
			try {
				all.addEntry(entry);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return all;
			}
		} while (offset < data.length - 5);
		return all;
	}

	/**
	 * Reads a five-byte header: marker, record, dataset and a two-byte length. count[0] receives
	 * the total bytes consumed, header included, and the returned entry records where its value
	 * starts in data.
	 */
	static IPTCEntry parseEntry(byte[] data, int[] count, int offset) {
		int tag;
		int recordNumber;
		int dataSetNumber;
		int b3;
		int b4;

		int i = offset;
		int j = 0;

		tag = data[i++] & 255;
		j++;

		recordNumber = data[i++] & 255;
		j++;

		dataSetNumber = data[i++] & 255;
		j++;

		b3 = data[i++] & 255;
		j++;

		b4 = data[i++] & 255;
		j++;

		int length = 0;

		// With the high bit of b3 set, the other fifteen bits give how many big-endian length
		// bytes follow; with b3=0x80 and b4=4, l starts at 3 and shifts 24, 16, 8 and 0 are used,
		// and a nonzero byte at shift 16 or higher throws.
		if ((b3 & 0x80) != 0) {
			int l = ((b3 & 0x7F) << 8) + b4 - 1;

			while (l >= 0) {
				int b5 = data[i++] & 255;
				j++;

				if (b5 > 0 && l > 1) {
					throw new RuntimeException(errorMessage);
				}
				length += b5 << (8 * l);

				l--;
			}
		} else {
			// Standard length: bytes 0x01, 0x02 give 258.
			length = (b3 << 8) + b4;
		}

		int start = -1;
		byte[] value = new byte[0];
		// An entry whose marker is not 28 has its payload skipped; it comes back with an empty
		// value and start -1.
		if (tag != 28) {
			i += length;
			j += length;
		} else {
			if (length < 0 || length > data.length - i) {
				throw new RuntimeException(errorMessage);
			}
			value = new byte[length];
			start = i;
			if (length > 0) {
				for (int k = 0; k < length; k++) {
					value[k] = data[i++];
					j++;
				}

			}

		}

		count[0] = j;
		return new IPTCEntry(recordNumber, dataSetNumber, start, value);
	}

	/**
	 * Decodes a string constant by XOR-ing each character with a rotating
	 * five-value key.
	 */
	private static String decode(String s) {
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 113;
				break;
			case 1:
				key = 108;
				break;
			case 2:
				key = 119;
				break;
			case 3:
				key = 67;
				break;
			default:
				key = 113;
				break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}

	private static String errorMessage = decode("");
}
