package com.cytania.reader.java2d;

import com.cytania.reader.TileImageConsumer;

import java.awt.image.ColorModel;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.SampleModel;

/**
 * Consumer that keeps the produced image in tiles. A tile is handed out (getTile) once all rows
 * of its tile row have come: tileReady is called then.
 */
class MemoryTileStore extends TileImageConsumer {

	/**
	 * the tile arrays as produced, [ty][tx]: the arrays byteTiles / intTiles of TileImageConsumer
	 */
	byte[][][] byteTileData;
	int[][][] intTileData;

	/**
	 * the tiles handed out, [ty][tx]
	 */
	RasterData[][] tiles;

	/**
	 * number of tile rows whose pixels are all there
	 */
	int readyRows;

	/**
	 * true once the production has ended
	 */
	boolean complete;

	public MemoryTileStore(int storage, int tileWidth, int tileHeight) {
		super(storage, tileWidth, tileHeight);
	}

	public MemoryTileStore(boolean storeAsBytes, int tileWidth, int tileHeight) {
		super(storeAsBytes, tileWidth, tileHeight);
	}

	public void setDimensions(int w, int h) {
		super.setDimensions(w, h);
		tiles = new RasterData[getNumYTiles()][getNumXTiles()];
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {
		// The colour model is set before the pixels, since createRasterData reads it.
		setColorModel(model);
		super.setPixels(x, y, w, h, model, pixels, off, scansize);
		// Picks up the tile arrays after the superclass has stored the pixels.
		byteTileData = byteTiles;
		// The rows above y + h count as done only if this call reached the right edge.
		rowsDone(x + w, y + h);
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
		setColorModel(model);
		super.setPixels(x, y, w, h, model, pixels, off, scansize);
		intTileData = intTiles;
		rowsDone(x + w, y + h);
	}

	public void imageComplete(int status) {
		super.imageComplete(status);
		// On a finished image all tile rows are reported, including a partial last one.
		if (status == STATICIMAGEDONE || status == SINGLEFRAMEDONE) {
			rowsDone(getWidth(), getHeight());
		}
		synchronized (this) {
			complete = true;
			notifyAll();
		}
	}

	/**
	 * Reports the tile rows that are complete when the rows above bottom are there up to right.
	 */
	private void rowsDone(int right, int bottom) {
		if (right < getWidth()) {
			return;
		}
		// Until the bottom is reached, only full tile rows count: bottom 300 with 256-high tiles
		// gives 1. At the image bottom the partial last row counts too.
		int rows = bottom >= getHeight() ? getNumYTiles() : bottom / tileHeight;
		while (readyRows < rows) {
			for (int tx = 0; tx < getNumXTiles(); tx++) {
				tileReady(tx, readyRows);
			}
			// readyRows grows only after the row's tiles are set, so a waiting getTile sees them.
			synchronized (this) {
				readyRows++;
				notifyAll();
			}
		}
	}

	/**
	 * All pixels of the tile are there.
	 */
	protected void tileReady(int tx, int ty) {
		if (byteTileData != null && byteTileData[ty][tx] != null) {
			tiles[ty][tx] = createRasterData(byteTileData[ty][tx]);
		} else if (intTileData != null && intTileData[ty][tx] != null) {
			tiles[ty][tx] = createRasterData(intTileData[ty][tx]);
		}
	}

	protected byte[] getByteTileData(int tx, int ty) {
		return byteTileData[ty][tx];
	}

	protected int[] getIntTileData(int tx, int ty) {
		return intTileData[ty][tx];
	}

	/**
	 * Waits until the tile is there (with wait set: until the image is complete).
	 *
	 * @return the RasterData of the tile, null if the production ended without it
	 */
	public synchronized Object getTile(int tx, int ty, boolean wait) {
		try {
			// Without wait, this returns as soon as the tile's row is ready; with wait, only at
			// completion. An interrupt ends the wait early.
			while (!complete && (wait || ty >= readyRows)) {
				wait();
			}
		} catch (InterruptedException e) {
		}
		// The tile row was not reached, either because production ended or because the wait was
		// interrupted.
		if (ty >= readyRows) {
			return null;
		}
		RasterData rd = tiles[ty][tx];
		// Tiles not made in tileReady are built here from the arrays.
		if (rd == null) {
			if (byteTileData != null) {
				rd = createRasterData(getByteTileData(tx, ty));
			} else {
				rd = createRasterData(getIntTileData(tx, ty));
			}
		}
		return rd;
	}

	/**
	 * @param data byte[] or int[] of one tile
	 */
	RasterData createRasterData(Object data) {
		ColorModel cm = getColorModel();
		// Each tile gets a full tileWidth × tileHeight raster, also at the right and bottom edges.
		SampleModel sm = cm.createCompatibleSampleModel(tileWidth, tileHeight);
		if (data instanceof byte[]) {
			byte[] b = (byte[]) data;
			return new RasterData(Raster.createWritableRaster(sm, new DataBufferByte(b, b.length), null), cm, b);
		}
		int[] i = (int[]) data;
		return new RasterData(Raster.createWritableRaster(sm, new DataBufferInt(i, i.length), null), cm, i);
	}
}
