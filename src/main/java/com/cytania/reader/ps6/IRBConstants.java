package com.cytania.reader.ps6;

/**
 * Ids of image resource blocks; none is referred to by name.
 */
public interface IRBConstants {
}
