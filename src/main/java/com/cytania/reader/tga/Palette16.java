package com.cytania.reader.tga;

/**
 * 16-bit entries: ARRRRRGG GGGBBBBB.
 */
class Palette16 extends ColorPalette {

    Palette16(short[] map) {
        entries = new int[map.length];
        for (int i = 0; i < map.length; i++) {
            // Sign extension does no harm; only bits 0 to 15 are used.
            int v = map[i];
            int r = (v >> 10 & 0x1F) << 3;
            int g = (v >> 5 & 0x1F) << 3;
            int b = (v & 0x1F) << 3;
            // Alpha bit 1 gives 0xFF, 0 gives 0. Channels are times 8: 31 becomes 248.
            entries[i] = 0xFF * (v >> 15 & 1) << 24 | r << 16 | g << 8 | b;
        }
    }
}
