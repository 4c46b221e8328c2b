package com.cytania.reader.jpeg;

/**
 * Declares no members, so implementing it adds nothing.
 */
public interface JpegConstants {
}
