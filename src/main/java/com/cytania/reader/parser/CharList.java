package com.cytania.reader.parser;

/**
 * A word that grows by one char at a time.
 */
public class CharList implements ICharSequence {
    /**
     * Grows as chars come in; compact() trims the spare room once the word is complete.
     */
    private StringBuffer chars = new StringBuffer();

    /**
     * @return true: the char is taken
     */
    public boolean add(char c) {
        // Always taken, since the buffer grows as needed.
        chars.append(c);
        return true;
    }

    /**
     * Frees the room the word does not use.
     */
    public void compact() {
        chars.trimToSize();
    }

    public int length() {
        return chars.length();
    }

    public String toString() {
        return chars.toString();
    }
}
