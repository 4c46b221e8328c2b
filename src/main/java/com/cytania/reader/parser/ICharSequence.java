package com.cytania.reader.parser;

/**
 * A word read by a parser; toString() gives its chars.
 */
public interface ICharSequence {
}
