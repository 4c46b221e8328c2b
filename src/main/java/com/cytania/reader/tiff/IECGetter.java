package com.cytania.reader.tiff;

/**
 * The getter of an IFDEntryCollection: values of the entries added so far.
 */
class IECGetter extends IFDGetter {
	private final IFDEntryCollection collection;

	IECGetter(IFDEntryCollection collection) {
		// No ImageFileDirectory backs this getter, so both getEntry methods are overridden to read
		// the collection instead.
		super(null);
		this.collection = collection;
	}

	IFDEntry getEntry(int tag) {
		// Scans in entry order, and the first entry with the tag wins.
		for (int i = 0; i < collection.entries.size(); i++) {
			IFDEntry e = (IFDEntry) collection.entries.elementAt(i);
			if (e.tag == tag) {
				return e;
			}
		}
		return null;
	}

	IFDEntry getEntry(String name) {
		return (IFDEntry) collection.entriesByName.get(name);
	}
}
