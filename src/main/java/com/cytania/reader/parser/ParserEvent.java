package com.cytania.reader.parser;

import java.util.EventObject;

/**
 * An entry found by a CharHandler.
 */
public class ParserEvent extends EventObject {
    private Entry entry;

    /**
     * source is the handler that posted the entry.
     */
    public ParserEvent(CharHandler source, Entry entry) {
        super(source);
        this.entry = entry;
    }

    public Entry getEntry() {
        return entry;
    }
}
