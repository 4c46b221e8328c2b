package com.cytania.reader.parser;

/**
 * A word given as a String.
 */
public class StringCharSequence implements ICharSequence {
    /**
     * Kept as given; toString returns it unchanged, null included.
     */
    private String chars;

    public StringCharSequence(String chars) {
        this.chars = chars;
    }

    public String toString() {
        return chars;
    }
}
