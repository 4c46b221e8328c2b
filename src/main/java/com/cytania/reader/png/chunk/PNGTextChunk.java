package com.cytania.reader.png.chunk;

/**
 * A chunk holding a keyword and a text.
 */
public interface PNGTextChunk {
}
