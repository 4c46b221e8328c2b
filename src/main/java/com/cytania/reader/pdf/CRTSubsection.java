package com.cytania.reader.pdf;

/**
 * A run of consecutive object numbers of a cross-reference section: the first number and one entry per object.
 */
public class CRTSubsection {
    int first;
    /**
     * entries[i] is object number first + i; the count comes from the subsection line.
     */
    CREntry[] entries;

    public void debug() {
        System.out.println(first + " " + entries.length);
        for (int i = 0; i < entries.length; i++) {
            entries[i].debug();
        }
    }
}
