package com.cytania.util;

/**
 * Supertype of the bit field descriptions of TIFF tags.
 */
public interface BitField {
}
