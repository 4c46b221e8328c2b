/*
 * Presents an image as a grid of TileInfo tiles, indexed [row][column], and maps pixel and
 * rectangle coordinates onto that grid. Built over a previous TileSource, it fetches each tile on
 * its first getTile and keeps it in the grid for later calls. Built from a ready grid, it has no
 * source and returns only the tiles given. getPixel and setPixel split image coordinates into a
 * tile and a position inside it.
 */
package com.cytania.reader.pro;

import com.cytania.java.Point;
import com.cytania.java.Rectangle;
import com.cytania.reader.pro.decoder.TileSource;

import java.io.IOException;

/**
 * TiledImage is base class to provide tiled access to an image.
 */
public class TiledImage implements TileSource {

    /**
     * tiles
     */
    TileInfo[][] tiles;

    /**
     * tiled image size
     */
    int width;
    int height;

    /**
     * default tile size
     */
    int tileWidth;
    int tileHeight;

    /**
     * previous source.
     */
    TileSource previousSource;

    private static String separator = decode("", new int[]{87, 124, 30, 24, 9});

    /** Restores a message string stored in XOR-masked form. */
    private static String decode(String masked, int[] key) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % key.length]);
        }
        return new String(chars).intern();
    }

    public TiledImage(TileSource source, int width, int height, int tileWidth, int tileHeight) {
        this.width = width;
        this.height = height;
        // Ceiling division gives a partial last tile its own slot: width 1000 with tileWidth 256
        // gives (1000 + 255) / 256 = 4 columns.
        this.tiles = new TileInfo[(height + tileHeight - 1) / tileHeight][(width + tileWidth - 1) / tileWidth];
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.previousSource = source;
    }

    /**
     * Takes the default tile size from the top-left tile and the image size from the last column
     * and row, which may be narrower: three columns of 256 ending with one 232 wide give 2 * 256 +
     * 232 = 744. The grid needs at least one row and one column.
     */
    public TiledImage(TileInfo[][] tiles) {
        this.tiles = tiles;
        this.tileWidth = tiles[0][0].width;
        this.tileHeight = tiles[0][0].height;
        this.width = (tiles[0].length - 1) * tileWidth + tiles[0][tiles[0].length - 1].width;
        this.height = (tiles.length - 1) * tileHeight + tiles[tiles.length - 1][0].height;
    }

    public int getTileCountX() {
        return tiles[0].length;
    }

    public int getTileCountY() {
        return tiles.length;
    }

    /**
     * Synchronized so concurrent getTile callers do not fetch the same empty slot twice. Without a
     * previous source, an empty slot returns null.
     */
    public synchronized TileInfo getTile(final int tileX, final int tileY) throws IOException {
        if (tileX < 0 || tileY < 0 || tileX >= tiles[0].length || tileY >= tiles.length) {
            throw new IndexOutOfBoundsException(tileX + separator + tileY);
        }
        if (tiles[tileY][tileX] == null && previousSource != null) {

            TileInfo sourceTile = previousSource.getTile(tileX, tileY);
            putTile(sourceTile, tileX, tileY);
        }
        return tiles[tileY][tileX];
    }

    protected void putTile(TileInfo tile, int tileX, int tileY) {
        tiles[tileY][tileX] = tile;
    }

    public TileSource previous() {
        return previousSource;
    }

    public void requestTiles(TileListener l, Point[] points) {
        new TileRequestTask(this, l, points);
    }

    public TileInfo getTileForPoint(final int x, final int y) throws IOException {
        return getTile(x / tileWidth, y / tileHeight);
    }

    /**
     * Converts tile coordinates to pixels with the default tile size, so an area that includes a
     * partial last tile extends past width or height.
     */
    public Rectangle tileToArea(Rectangle rect) {
        return new Rectangle(rect.x * tileWidth, rect.y * tileHeight,
                rect.width * tileWidth, rect.height * tileHeight);
    }

    /**
     * Finds the tiles touching rect by rounding the start down and the end up, then clamps the
     * result to the grid. Example with tileWidth 256: x 100 and width 300 give start 0 and end
     * (400 + 255) / 256 = 2, so two tiles.
     */
    public Rectangle getEnclosingTiles(Rectangle rect) {
        int x = rect.x / tileWidth;
        int y = rect.y / tileHeight;
        int y2 = (rect.y + rect.height + tileHeight - 1) / tileHeight;
        int x2 = (rect.x + rect.width + tileWidth - 1) / tileWidth;
        return new Rectangle(x, y, Math.min(getTileCountX() - x, x2 - x), Math.min(getTileCountY() - y, y2 - y));
    }

    /**
     * Finds the tiles lying wholly inside rect by rounding the start up and the end down. Example
     * with tileWidth 256: x 100 and width 600 give start 1 and end 700 / 256 = 2, so only tile 1.
     * When no whole tile fits, width or height comes out zero or negative.
     */
    public Rectangle getEnclosedTiles(Rectangle rect) {
        int x = (rect.x + tileWidth - 1) / tileWidth;
        int y = (rect.y + tileHeight - 1) / tileHeight;
        int width = (rect.x + rect.width) / tileWidth - x;
        int height = (rect.y + rect.height) / tileHeight - y;
        return new Rectangle(x, y, width, height);
    }

    /**
     * Splits x into a tile column and an offset: x 600 with tileWidth 256 is tile 2, offset 88.
     */
    public int[] getPixel(int x, int y, int[] pixel) throws IOException {
        int tileX = x / tileWidth;
        int tileY = y / tileHeight;
        int px = x - tileX * tileWidth;
        int py = y - tileY * tileHeight;
        TileInfo t = getTile(tileX, tileY);
        return t.getPixel(px, py, pixel);
    }

    /**
     * Writes into the tile object held in the grid, fetching it first through getTile if its slot
     * is empty.
     */
    public void setPixel(int x, int y, int[] pixel) throws IOException {
        int tileX = x / tileWidth;
        int tileY = y / tileHeight;
        int px = x - tileX * tileWidth;
        int py = y - tileY * tileHeight;
        TileInfo t = getTile(tileX, tileY);
        t.setPixel(px, py, pixel);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTileWidth() {
        return tileWidth;
    }

    public int getTileHeight() {
        return tileHeight;
    }
}
