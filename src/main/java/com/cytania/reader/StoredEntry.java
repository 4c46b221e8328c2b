package com.cytania.reader;

/**
 * Position, length and element type of an array stored by SimpleStorage.
 */
class StoredEntry {
    int type;
    /**
     * No check: the constructor stores these fields exactly as passed.
     */
    long offset;
    int length;

    StoredEntry(int type, long offset, int length) {
        this.type = type;
        this.offset = offset;
        this.length = length;
    }
}
