package com.cytania.reader.tga;

/**
 * 32-bit entries: blue, green, red, alpha.
 */
class Palette32 extends ColorPalette {

    Palette32(byte[] map) {
        // Bytes short of a full entry at the end are ignored. Alpha comes from the fourth byte.
        entries = new int[map.length / 4];
        for (int i = 0, p = 0; i < entries.length; i++, p += 4) {
            entries[i] = (map[p + 3] & 0xFF) << 24 | (map[p + 2] & 0xFF) << 16 | (map[p + 1] & 0xFF) << 8 | map[p] & 0xFF;
        }
    }
}
