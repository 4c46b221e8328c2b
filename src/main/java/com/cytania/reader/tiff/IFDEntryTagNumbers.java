package com.cytania.reader.tiff;

/**
 * Tag numbers; IFDEntryMeta implements it, nothing reads a member of it.
 */
public interface IFDEntryTagNumbers {
}
