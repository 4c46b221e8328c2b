package com.cytania.reader.marker;

/**
 * Declares nothing; implementing it adds no members.
 */
public interface JFIFConstants {
}
