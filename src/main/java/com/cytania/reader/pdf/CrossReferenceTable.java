package com.cytania.reader.pdf;

/**
 * The cross-reference table of a PDF: the newest section first, each older one (the trailer's /Prev) as its next.
 */
public class CrossReferenceTable {
    /**
     * Null until the first TrailerDictionary is read into this table.
     */
    CRTSection section;

    public void debug() {
        section.debug();
    }
}
