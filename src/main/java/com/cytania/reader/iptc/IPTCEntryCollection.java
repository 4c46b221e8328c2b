/*
 * Holds IPTC entries in two views kept in step: a HashBag that groups entries under a key made of
 * the record number followed by the dataset number, and a Vector that keeps them in the order they
 * were added, plus a per-record count of entries. Every add and remove updates all three together.
 * String values are turned into bytes through the collection's encoding on the way in and decoded
 * the same way by toString on the way out. Lookups by record scan the bag's keys for those
 * starting with the record digit; writeFields and printFields walk the bag's key order, not
 * insertion order.
 */
package com.cytania.reader.iptc;

import com.adobe.xmp.XMPException;
import com.cytania.reader.xmp.XMP;
import com.cytania.util.HashBag;
import com.cytania.util.Vector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;

public class IPTCEntryCollection {
	/**
	 * Null means strings use the platform default charset in both toBytes and toString.
	 */
	String encoding;
	HashBag entriesByKey = new HashBag();
	Vector entryList = new Vector();
	/**
	 * Indexed by record number, so only records 0 to 9 can be stored; addEntry rejects the rest.
	 */
	int[] recordCounts = new int[10];

	public IPTCEntryCollection() {
		this(null);
	}

	public IPTCEntryCollection(String encoding) {
		this.encoding = encoding;
	}

	public void addAll(IPTCEntryCollection e) {
		for (Enumeration enumeration = e.entries(); enumeration.hasMoreElements();) {
			addEntry((IPTCEntry) enumeration.nextElement());
		}
	}

	public void addEntry(int recordNumber, int dataSetNumber, long value) {
		addEntry(new IPTCEntry(recordNumber, dataSetNumber, value));
	}

	public void addEntry(int recordNumber, int dataSetNumber, byte[] value) {
		addEntry(new IPTCEntry(recordNumber, dataSetNumber, value));
	}

	public void addEntry(int recordNumber, int dataSetNumber, String value) throws IOException {
		addEntry(new IPTCEntry(recordNumber, dataSetNumber, toBytes(value)));
	}

	/**
	 * When the encoding matches strings[0], DataOutputStream.writeUTF is used, which puts a
	 * two-byte length ahead of the modified UTF-8 bytes and throws UTFDataFormatException past
	 * 65535 encoded bytes; toString reads this form back with readUTF.
	 */
	private byte[] toBytes(String value) throws IOException {
		if (encoding != null) {
			if (encoding.equalsIgnoreCase(strings[0])) {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(os);
				out.writeUTF(value);
				out.flush();
				return os.toByteArray();
			} else {
				return value.getBytes(encoding);
			}
		}
		return value.getBytes();
	}

	public boolean removeEntry(IPTCEntry entry) {
		// The key has no separator; it stays unambiguous because addEntry limits the record number
		// to one digit, so record 2 with dataset 25 gives "225".
		boolean removed = entriesByKey.remove("" + entry.recordNumber + "" + entry.dataSetNumber, entry);
		if (removed) {
			entryList.remove(entry);
			recordCounts[entry.recordNumber]--;
		}
		return removed;
	}

	/**
	 * Removes every entry stored under the key and keeps the insertion list and record counts in
	 * step for each one.
	 */
	public IPTCEntry[] remove(int recordNumber, int dataSetNumber) {
		String id = recordNumber + "" + dataSetNumber;
		Object[] entries = entriesByKey.remove(id);
		IPTCEntry[] removed = new IPTCEntry[entries.length];
		for (int i = 0; i < removed.length; i++) {
			removed[i] = (IPTCEntry) entries[i];
			entryList.remove(removed[i]);
			recordCounts[removed[i].recordNumber]--;
		}
		return removed;
	}

	public void addEntry(IPTCEntry entry) {
		// Checked before anything is stored, so a bad record number leaves all three views
		// unchanged; IPTCParser.readIPTC relies on this exception to stop reading a block.
		if (entry.recordNumber < 0 || entry.recordNumber >= recordCounts.length) {
			throw new IllegalArgumentException(String.valueOf(entry.recordNumber));
		}
		IPTCEntryMeta meta = entry.getEntryMeta();
		String key = "" + entry.recordNumber + "" + entry.dataSetNumber;
		// For a dataset that is not repeatable, the bag is asked to remove a stored match of this
		// entry under the key; only if it reports a removal are the list and count lowered, so the
		// add below never counts the same entry twice.
		if (!meta.repeatable) {
			if (entriesByKey.remove(key, entry)) {
				entryList.remove(entry);
				recordCounts[entry.recordNumber]--;
			}
		}
		entriesByKey.put(key, entry);
		entryList.add(entry);
		recordCounts[entry.recordNumber]++;
	}

	/**
	 * Returns the number of entries matching recordNumber and dataSetNumber.
	 * 
	 * @param tag
	 *            Object
	 * @return int
	 */
	public int getCount(Object tag) {
		return entriesByKey.getCount(tag);
	}

	public boolean contains(Object entry) {
		return entryList.contains(entry);
	}

	/**
	 * Returns all entries of specified record as two dimensional array.
	 */
	public IPTCEntry[][] getEntries(int recordNumber) {
		// Records outside the set in isKnownRecord give an empty array, not null.
		if (!isKnownRecord(recordNumber)) {
			return EMPTY_ENTRIES;
		}
		String prefix = recordNumber + "";
		Vector v = new Vector();
		for (Enumeration enumeration = entriesByKey.keys(); enumeration.hasMoreElements();) {
			String key = (String) enumeration.nextElement();
			// The while loop runs at most once because of the break, so it acts as an if; a
			// one-character prefix is enough since record numbers are single digits.
			while (key.startsWith(prefix)) {
				IPTCEntry[] list = new IPTCEntry[entriesByKey.getCount(key)];
				for (int i = 0; i < list.length; i++) {
					list[i] = (IPTCEntry) entriesByKey.get(key, i);
				}
				v.add(list);
				break;
			}
		}
		IPTCEntry[][] entries = new IPTCEntry[v.size()][];
		for (int i = 0; i < entries.length; i++) {
			entries[i] = (IPTCEntry[]) v.elementAt(i);
		}

		return entries;
	}

	/**
	 * Same scan as getEntries(int), but flattens all matching entries into one Vector and returns
	 * null rather than an empty result for an unknown record.
	 */
	public Vector getEntries0(int recordNumber) {
		if (!isKnownRecord(recordNumber)) {
			return null;
		}
		String prefix = recordNumber + "";
		Vector v = new Vector();
		for (Enumeration enumeration = entriesByKey.keys(); enumeration.hasMoreElements();) {
			String key = (String) enumeration.nextElement();
			while (key.startsWith(prefix)) {
				int c = entriesByKey.getCount(key);
				for (int i = 0; i < c; i++) {
					v.add(entriesByKey.get(key, i));
				}
				break;
			}
		}
		return v;
	}

	public Enumeration entries(int recordNumber) {
		if (!isKnownRecord(recordNumber)) {
			return new EmptyEnumeration();
		}
		// The guard above matters because getEntries0 returns null for unknown records.
		return getEntries0(recordNumber).elements();
	}

	public Enumeration keys(int recordNumber) {
		if (!isKnownRecord(recordNumber)) {
			return new EmptyEnumeration();
		}
		String prefix = recordNumber + "";
		Vector v = new Vector();
		for (Enumeration enumeration = entriesByKey.keys(); enumeration.hasMoreElements();) {
			String key = (String) enumeration.nextElement();
			while (key.startsWith(prefix)) {
				v.add(key);
				break;
			}
		}
		return v.elements();
	}

	public Enumeration entries() {
		return entryList.elements();
	}

	public Enumeration keys() {
		return entriesByKey.keys();
	}

	/**
	 * Returns entry for a tag at specified position.
	 */
	public IPTCEntry getEntry(Object tag, int pos) {
		return (IPTCEntry) entriesByKey.get(tag, pos);
	}

	/**
	 * Returns copy of entry array.
	 */
	public IPTCEntry[] getEntries(int recordNumber, int dataSetNumber) {
		String key = "" + recordNumber + "" + dataSetNumber;
		int count = entriesByKey.getCount(key);
		IPTCEntry[] result = new IPTCEntry[count];
		for (int i = 0; i < result.length; i++) {
			result[i] = (IPTCEntry) entriesByKey.get(key, i);
		}
		return result;
	}

	/**
	 * Two passes over recordCounts: the first sizes the array, the second fills it in ascending
	 * order; counts {0,0,3,0,1,...} give [2, 4].
	 */
	public int[] getRecordNumbers() {
		int count = 0;
		for (int i = 0; i < recordCounts.length; i++) {
			if (recordCounts[i] > 0) {
				count++;
			}
		}
		int k = 0;
		int[] result = new int[count];
		for (int j = 0; j < recordCounts.length; j++) {
			if (recordCounts[j] > 0) {
				result[k++] = j;
			}
		}
		return result;
	}

	static boolean isKnownRecord(int recordNumber) {
		switch (recordNumber) {
		case 1:
		case 2:
		case 3:
		case 6:
		case 7:
		case 8:
		case 9:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Returns null when the XMP conversion throws XMPException; the exception is only printed.
	 */
	public String toXMP(String objectName) {
		String xmp = null;
		try {
			xmp = XMP.toString(XMP.toXMP(this, objectName));
		} catch (XMPException e) {
			e.printStackTrace();
		}
		return xmp;
	}

	/**
	 * Writes entries grouped by key in the bag's key order, which need not match the order they
	 * were added.
	 */
	public void writeFields(OutputStream os) throws IOException {
		for (Enumeration enumeration = entriesByKey.keys(); enumeration.hasMoreElements();) {
			Object k = enumeration.nextElement();
			int ct = entriesByKey.getCount(k);
			for (int i = 0; i < ct; i++) {
				((IPTCEntry) entriesByKey.get(k, i)).writeEntry(os);
			}
		}
	}

	public void printFields(PrintStream ps) {
		for (Enumeration enumeration = entriesByKey.keys(); enumeration.hasMoreElements();) {
			Object k = enumeration.nextElement();
			int ct = entriesByKey.getCount(k);
			for (int i = 0; i < ct; i++) {
				IPTCEntry entry = (IPTCEntry) entriesByKey.get(k, i);
				ps.print(entry.getRecordNumber() + "" + entry.getDataSetNumber());
				ps.print(strings[2]);
				ps.print(entry.getEntryMeta().getName());
				ps.print(strings[1]);
				ps.println(toString(entry));
			}
		}
	}

	/**
	 * Only records 2 to 6 with an encoding matching strings[0] are read back with readUTF; if that
	 * read fails, or in any other case, the bytes are decoded with the platform default charset,
	 * ignoring the encoding field.
	 */
	public String toString(IPTCEntry entry) {
		int recordNumber = entry.recordNumber;
		if (recordNumber > 1 && recordNumber < 7) {
			if (encoding != null) {
				if (encoding.equalsIgnoreCase(strings[0])) {
					ByteArrayInputStream is = new ByteArrayInputStream(entry.data);
					DataInputStream in = new DataInputStream(is);
					try {
						return in.readUTF();
					} catch (IOException e) {
					}
				}
			}
		}
		return new String(entry.data);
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
				key = 59;
				break;
			case 1:
				key = 79;
				break;
			case 2:
				key = 40;
				break;
			case 3:
				key = 51;
				break;
			default:
				key = 23;
				break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}

	private static final IPTCEntry[][] EMPTY_ENTRIES = new IPTCEntry[0][0];
	public static boolean controlFlag;
	private static String[] strings = new String[] { decode(""), decode(""), decode("") };
}
