package com.cytania.reader.tiff;

import com.cytania.util.Vector;

/**
 * Values of a tag with their descriptions, for IFDEntryMeta.setLabels.
 */
class ValueLabels {
	/**
	 * Parallel lists: the value at index i is labelled by the description at the same index.
	 */
	Vector values = new Vector();
	Vector descriptions = new Vector();

	/**
	 * Returns this, so that calls can be chained.
	 */
	ValueLabels add(int value, String description) {
		values.add(new Integer(value));
		descriptions.add(description);
		return this;
	}
}
