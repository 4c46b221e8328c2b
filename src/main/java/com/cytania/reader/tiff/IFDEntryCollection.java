/*
 * Collects TIFF directory entries in insertion order and builds an ImageFileDirectory from them.
 * It also keeps a lookup table keyed by each entry's meta name. Entries come in through the
 * constructors or addEntry and leave through either removeEntry. getEntries passes them through
 * EntrySorter, and createIFD hands that sorted array to IFDHelper one entry at a time. The get and
 * set fields wrap this same collection, so changes made through them and through these methods
 * share one state.
 */
package com.cytania.reader.tiff;

import com.cytania.reader.tiff.type.Compression;
import com.cytania.util.Vector;

import java.io.IOException;
import java.util.Hashtable;

/**
 * class for modifying ImageFileDirectory.
 * to create and modify ImageFileDirectory first create IFDEntryCollection
 * then add entries to this IFDEntryCollection and then create ImageFileDirectory.
 * Simple example:
 * IFDEntryCollection entries = new IFDEntryCollection();
 * entries.addEntry(IFDEntryFactory.createArtist(copyright);
 * entries.addEntry(IFDEntryFactory.createBitsPerSample(new short[]{8,8,8});
 * entries.addEntry(IFDEntryFactory.createCompression(Compression.JPEG));
 * entries.addEntry(IFDEntryFactory.createWidth(width));
 * entries.addEntry(IFDEntryFactory.createHeight(height));
 * ...
 * ImageFileDirectory ifd = entries.createIFD();
 */
public class IFDEntryCollection {
	/**
	 * Insertion-ordered list; createIFD reads it only through the sorted copy that getEntries
	 * returns.
	 */
	Vector entries = new Vector();

	/**
	 * Maps an entry's meta name to the entry most recently added under that name.
	 */
	Hashtable entriesByName = new Hashtable();

	public IFDEntryCollection() {
	}

	public IFDEntryCollection(final IFDEntry[] entries) {
		addEntry(entries);
	}

	public IFDEntryCollection(final ImageFileDirectory ifd) {
		this(ifd.getEntries());
	}

	public void addEntry(final IFDEntry[] entries) {
		for (int i = 0; i < entries.length; i++) {
			addEntry(entries[i]);
		}
	}

	public void addEntry(final IFDEntry entry) {
		entries.remove(entry);
		entries.add(entry);
		String name = entry.getEntryMeta().getName();
		entriesByName.remove(name);
		entriesByName.put(name, entry);
	}

	public void removeEntry(final IFDEntry entry) {
		entries.remove(entry);
		String name = entry.getEntryMeta().getName();
		entriesByName.remove(name);
	}

	/**
	 * Scans in insertion order and removes only the first entry whose tag matches, also dropping
	 * its name from the table; returns that entry, or null when no tag matches.
	 */
	public IFDEntry removeEntry(final int tag) {
		for (int i = 0; i < entries.size(); i++) {
			IFDEntry entry = (IFDEntry) entries.elementAt(i);
			if (entry.getTag() == tag) {
				entries.remove(i);
				entriesByName.remove(entry.getEntryMeta().getName());
				return entry;
			}
		}
		return null;
	}

	/**
	 * Builds a fresh array on each call, so callers can change the array without touching this
	 * collection's list.
	 */
	IFDEntry[] getEntries() {
		EntrySorter sort = new EntrySorter();
		for (int i = 0; i < entries.size(); i++) {
			IFDEntry entry = (IFDEntry) entries.elementAt(i);
			sort.add(entry);
		}
		Vector sorted = new Vector();
		sort.copyTo(sorted);
		IFDEntry[] ret = new IFDEntry[sorted.size()];
		sorted.toArray(ret);
		return ret;
	}

	/*
	 * getters and setters for objects
	 */
	public final IFDGetter get = new IECGetter(this);

	public final IFDSetter set = new IECSetter(this);

	private static String artist = "";

	/**
	 * Each call creates a new directory, with entries added in sorted order.
	 */
	public ImageFileDirectory createIFD() {
		ImageFileDirectory ifd = new ImageFileDirectory();
		IFDEntry[] entries = getEntries();
		for (int i = 0; i < entries.length; i++) {
			IFDHelper.addEntry(ifd, entries[i]);
		}
		return ifd;
	}

	public static void main(final String[] args) throws IOException {
		IFDEntryCollection entries = new IFDEntryCollection();
		entries.addEntry(IFDEntryFactory.createArtist(artist));
		entries.addEntry(IFDEntryFactory.createBitsPerSample(new short[] { 8,
				8, 8 }));
		entries.addEntry(IFDEntryFactory.createCompression(Compression.JPEG));
		entries.addEntry(IFDEntryFactory.createWidth(600));
		entries.addEntry(IFDEntryFactory.createHeight(400));

		ImageFileDirectory ifd = entries.createIFD();
		ifd.debug();
	}
}
