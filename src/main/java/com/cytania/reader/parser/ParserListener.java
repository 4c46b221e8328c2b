package com.cytania.reader.parser;

/**
 * Is told of the entries of the keys it listens to.
 */
public interface ParserListener {
    /**
     * @return false to stop the parsing
     */
    boolean gotToken(ParserEvent evt);
}
