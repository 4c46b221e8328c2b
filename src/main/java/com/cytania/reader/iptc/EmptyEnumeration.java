package com.cytania.reader.iptc;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An enumeration without elements.
 */
class EmptyEnumeration implements Enumeration {
    public boolean hasMoreElements() {
        return false;
    }

    public Object nextElement() {
        // Always throws, since hasMoreElements is always false.
        throw new NoSuchElementException();
    }
}
