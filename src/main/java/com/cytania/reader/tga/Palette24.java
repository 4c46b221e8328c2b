package com.cytania.reader.tga;

/**
 * 24-bit entries: blue, green, red.
 */
class Palette24 extends ColorPalette {

    Palette24(byte[] map) {
        // Bytes short of a full entry at the end are ignored. Entries are always opaque.
        entries = new int[map.length / 3];
        for (int i = 0, p = 0; i < entries.length; i++, p += 3) {
            entries[i] = 0xFF000000 | (map[p + 2] & 0xFF) << 16 | (map[p + 1] & 0xFF) << 8 | map[p] & 0xFF;
        }
    }
}
