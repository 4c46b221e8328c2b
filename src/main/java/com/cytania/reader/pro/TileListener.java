package com.cytania.reader.pro;

/**
 * Told of each tile that TiledImage.requestTiles has loaded.
 */
public interface TileListener {

    /**
     * @param tile the tile, null if it could not be read
     */
    void tileLoaded(TiledImage image, int tileX, int tileY, TileInfo tile);
}
