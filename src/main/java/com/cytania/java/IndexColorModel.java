package com.cytania.java;

/**
 * An opaque palette of r.length entries, pixels of the given bit size.
 */
public class IndexColorModel extends CMWrapper {

    public IndexColorModel(int bits, byte[] r, byte[] g, byte[] b) {
        // The palette size is r.length, so g and b need at least as many entries.
        super(new java.awt.image.IndexColorModel(bits, r.length, r, g, b));
    }
}
