package com.cytania.reader.tga;

/**
 * A TARGA colour map as ARGB entries.
 */
class ColorPalette {
    int[] entries;

    int getColor(byte index) {
        // Read unsigned, so byte -1 picks entry 255.
        return entries[index & 0xFF];
    }
}
