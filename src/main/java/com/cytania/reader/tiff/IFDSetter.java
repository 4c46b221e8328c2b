package com.cytania.reader.tiff;

/**
 * Type of IFDEntryCollection.set; no member of it is called.
 */
public class IFDSetter {
}
