package com.cytania.reader.ps6;

import com.cytania.reader.FileInfo;

/**
 * FileInfo of a PSD file: layers first, the composite image last.
 */
class PSDFileInfo extends FileInfo {
    /**
     * All behaviour comes from FileInfo; this only ties it to a PSDReader.
     */
    PSDFileInfo(PSDReader reader) {
        super(reader);
    }
}
