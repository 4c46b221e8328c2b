package com.cytania.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;

/**
 * Maps each key to a list of values; keys() answers the keys in the order they were first put.
 */
public class HashBag {
    private final LinkedHashMap map = new LinkedHashMap();

    public void put(Object key, Object value) {
        // A key keeps a list only while the list holds values, because remove drops the key with
        // its last value.
        Vector values = (Vector) map.get(key);
        if (values == null) {
            values = new Vector();
            map.put(key, values);
        }
        values.add(value);
    }

    public Object get(Object key, int index) {
        // Throws NullPointerException for an absent key and an index exception past the count, so
        // check getCount first.
        return ((Vector) map.get(key)).elementAt(index);
    }

    public int getCount(Object key) {
        Vector values = (Vector) map.get(key);
        return values == null ? 0 : values.size();
    }

    public Enumeration keys() {
        return Collections.enumeration(map.keySet());
    }

    /**
     * removes one value of the key; answers whether it was there
     */
    public boolean remove(Object key, Object value) {
        Vector values = (Vector) map.get(key);
        // Vector.remove takes out only the first equal value, so a value put twice needs two
        // removes.
        if (values == null || !values.remove(value)) {
            return false;
        }
        if (values.isEmpty()) {
            map.remove(key);
        }
        return true;
    }

    /**
     * removes all values of the key and answers them (an empty array if there were none)
     */
    public Object[] remove(Object key) {
        Vector values = (Vector) map.remove(key);
        return values == null ? new Object[0] : values.toArray();
    }
}
