package com.cytania.reader.parser;

/**
 * Takes the chars of a stream one by one.
 */
public interface CharHandler {
    /**
     * @param c      the char
     * @param offset its offset in the stream
     * @return false to stop the parsing
     */
    boolean nextChar(char c, long offset);
}
