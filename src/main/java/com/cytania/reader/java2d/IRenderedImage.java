package com.cytania.reader.java2d;

import java.awt.Image;
import java.awt.Point;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Vector;

/**
 * RenderedImage whose tiles are read on demand (readTile) and kept in the tile manager.
 * The rasters of the tiles are WritableRasters with their origin at (0,0); getTile moves them to their place
 * (writable, as Graphics2D.drawRenderedImage needs).
 */
abstract class IRenderedImage extends TileBasedImage {

	int TILE_WIDTH;
	int TILE_HEIGHT;

	int minX;
	int minY;
	int width;
	int height;

	IRenderedImage(int minX, int minY, int width, int height, int tileWidth, int tileHeight) {
		this.minX = minX;
		this.minY = minY;
		this.width = width;
		this.height = height;
		TILE_WIDTH = tileWidth;
		TILE_HEIGHT = tileHeight;
		tileManager = new TileManager();
	}

	/**
	 * Reads the tile (tileX, tileY).
	 */
	abstract RasterData readTile(int tileX, int tileY);

	/**
	 * Synchronized so a tile is read only once when several threads ask for it; readTile runs
	 * under the lock.
	 */
	synchronized RasterData getRasterData(int tx, int ty) {
		RasterData rd = (RasterData) tileManager.get(tx, ty);
		if (rd == null) {
			rd = readTile(tx, ty);
			tileManager.put(tx, ty, rd);
		}
		return rd;
	}

	void loadTile(int x, int y, String id) {
		getRasterData(x, y);
		// Listeners are told only after the tile is in the manager.
		fireTileCreated(x, y, id);
	}

	public Raster getTile(int tileX, int tileY) {
		// Shares the tile's data and moves it to its place in the image. For example, tile (2,1)
		// of 256-pixel tiles starts at (minX + 512, minY + 256).
		return ((WritableRaster) getRasterData(tileX, tileY).raster).createWritableTranslatedChild(minX + tileX * TILE_WIDTH, minY + tileY * TILE_HEIGHT);
	}

	public WritableRaster copyData(WritableRaster raster) {
		if (raster == null) {
			// A new raster covers the whole image at (minX, minY).
			raster = Raster.createWritableRaster(getSampleModel().createCompatibleSampleModel(width, height), new Point(minX, minY));
		}
		// Copies through getData of that area, so the tiles it touches get read.
		raster.setRect(getData(raster.getBounds()));
		return raster;
	}

	public Vector getSources() {
		return null;
	}

	public Object getProperty(String name) {
		return Image.UndefinedProperty;
	}

	public String[] getPropertyNames() {
		return null;
	}

	public ColorModel getColorModel() {
		// Colour and sample models come from tile (0,0), which is read if it is not there yet; all
		// tiles are taken to share them.
		return getRasterData(0, 0).colorModel;
	}

	public SampleModel getSampleModel() {
		return getRasterData(0, 0).raster.getSampleModel();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getMinX() {
		return minX;
	}

	public int getMinY() {
		return minY;
	}

	public int getNumXTiles() {
		// Rounds up: a width of 1000 in 256-wide tiles gives 4 tiles, the last one partly outside
		// the image.
		return (width + TILE_WIDTH - 1) / TILE_WIDTH;
	}

	public int getNumYTiles() {
		return (height + TILE_HEIGHT - 1) / TILE_HEIGHT;
	}

	public int getMinTileX() {
		return 0;
	}

	public int getMinTileY() {
		return 0;
	}

	public int getTileWidth() {
		return TILE_WIDTH;
	}

	public int getTileHeight() {
		return TILE_HEIGHT;
	}

	public int getTileGridXOffset() {
		return minX;
	}

	public int getTileGridYOffset() {
		return minY;
	}
}
