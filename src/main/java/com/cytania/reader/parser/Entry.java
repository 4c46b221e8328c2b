package com.cytania.reader.parser;

import com.cytania.reader.eps.VKey;

/**
 * A key found in a stream, with the arguments of its line.
 */
public class Entry {
    public final VKey key;
    /**
     * offset of the key
     */
    public final long offset;
    /**
     * offset after the line of the key (after the key itself if it takes no arguments)
     */
    public final long end;
    private Arguments[] arguments;

    Entry(VKey key, long offset, long end, Arguments arguments) {
        this.key = key;
        this.offset = offset;
        this.end = end;
        this.arguments = new Arguments[]{arguments};
    }

    /**
     * @param line 0: the line of the key
     */
    public Arguments getArguments(int line) {
        return arguments[line];
    }
}
