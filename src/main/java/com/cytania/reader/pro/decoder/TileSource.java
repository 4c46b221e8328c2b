package com.cytania.reader.pro.decoder;

import com.cytania.reader.pro.TileInfo;

import java.io.IOException;

/**
 * Gives the tiles of an image by tile column and row.
 */
public interface TileSource {

    /**
     * tileX and tileY count tiles, not pixels.
     */
    TileInfo getTile(int tileX, int tileY) throws IOException;
}
