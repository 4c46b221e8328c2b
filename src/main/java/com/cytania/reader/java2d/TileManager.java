package com.cytania.reader.java2d;

import java.util.Hashtable;

/**
 * Keeps the tiles of an image by their tile indices.
 */
class TileManager {

	Hashtable tiles = new Hashtable();

	Object get(int x, int y) {
		return tiles.get(key(x, y));
	}

	void put(int x, int y, Object tile) {
		tiles.put(key(x, y), tile);
	}

	private static Long key(int x, int y) {
		// y goes in the high 32 bits and x is masked into the low ones, so a negative x cannot
		// touch y: (1,2) gives 0x200000001.
		return new Long(((long) y << 32) | (x & 0xffffffffL));
	}
}
