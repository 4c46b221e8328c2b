package com.cytania.reader.tiff;

import com.cytania.util.Vector;

/**
 * Sorts entries by tag, as a TIFF IFD requires.
 */
class EntrySorter {
	private final Vector entries = new Vector();

	void add(IFDEntry entry) {
		int i = 0;
		// Goes after entries with an equal tag, so duplicates keep the order they were added in.
		while (i < entries.size() && ((IFDEntry) entries.elementAt(i)).tag <= entry.tag) {
			i++;
		}
		entries.insertElementAt(entry, i);
	}

	void copyTo(Vector v) {
		v.addAll(entries);
	}
}
