package com.cytania.reader.java2d;

import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.ImageReader;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Hashtable;

/**
 * TiledImage implementation that reads tiles from underlying ImageReader.
 */
class ReaderTiledImage extends IRenderedImage {

	ImageReader reader;

	ImageProducerAdapter producerAdapter;

	int imageIndex;

	Rectangle roi;

	public ReaderTiledImage(Point origin, int tileWidth, int tileHeight, ImageReader reader, int imageIndex, Rectangle roi) {
		super(pointX(origin), pointY(origin), roiWidth(roi, reader, imageIndex),
				roiHeight(roi, reader, imageIndex), tileWidth, tileHeight);
		this.imageIndex = imageIndex;
		this.roi = roi;
		producerAdapter = (ImageProducerAdapter) reader.getProducer(imageIndex);
		this.reader = reader;
	}

	private static int pointX(Point origin) {
		return origin != null ? origin.x : 0;
	}

	private static int pointY(Point origin) {
		return origin != null ? origin.y : 0;
	}

	private static int roiWidth(Rectangle roi, ImageReader reader, int imageIndex) {
		return roi != null ? roi.width : reader.getWidth(imageIndex);
	}

	private static int roiHeight(Rectangle roi, ImageReader reader, int imageIndex) {
		return roi != null ? roi.height : reader.getHeight(imageIndex);
	}

	public Raster getData() {
		return getData(new Rectangle(0, 0, getWidth(), getHeight()));
	}

	public synchronized Raster getData(Rectangle rect) {
		// index of first tile in x and y axis to read
		int tx = rect.x / TILE_WIDTH;
		int ty = rect.y / TILE_HEIGHT;
		// left-upper corner inside of first tile
		int sx = rect.x % TILE_WIDTH;
		int sy = rect.y % TILE_HEIGHT;
		// number of tiles to read in x and y axis
		int numX = (rect.width + sx + TILE_WIDTH - 1) / TILE_WIDTH;
		int numY = (rect.height + sy + TILE_HEIGHT - 1) / TILE_HEIGHT;
		// get first tile
		RasterData rd = getRasterData(tx, ty);
		Raster r = rd.raster;
		WritableRaster wr = r.createCompatibleWritableRaster(rect.width, rect.height);
		ColorModel cm = rd.colorModel;
		// BufferedImage to deal with tiles
		Hashtable properties = new Hashtable();
		BufferedImage img = new BufferedImage(cm, wr, false, properties);
		// graphics for drawing tiles on
		Graphics g = img.createGraphics();
		// move render pointer by sx, sy to compensate first
		// tile's left-upper corner coords
		g.translate(-sx, -sy);
		// go through all tiles in the row (axis y)
		for (int j = 0; j < numY; j++) {
			// draw tiles in row(0)
			for (int i = 0; i < numX; i++) {
				rd = getRasterData(tx + i, ty + j);
				r = rd.raster;
				BufferedImage tmp = new BufferedImage(cm, (WritableRaster) r, false, new Hashtable());
				g.drawImage(tmp, i * TILE_WIDTH, j * TILE_HEIGHT, null);
			}
		}
		return img.getRaster().createChild(0, 0, rect.width, rect.height, rect.x, rect.y, null);
	}

	synchronized RasterData readTile(int tileX, int tileY) {
		com.cytania.java.Rectangle r = new com.cytania.java.Rectangle((roi != null ? roi.x : 0) + tileX * TILE_WIDTH, (roi != null ? roi.y : 0) + tileY * TILE_HEIGHT, Math.min(TILE_WIDTH, getWidth() - tileX * TILE_WIDTH), Math.min(TILE_HEIGHT, getHeight() - tileY * TILE_HEIGHT));
		reader.setROI(imageIndex, r);
		producerAdapter.setROI(r);
		return ReaderUtilsBase.createRasterData(producerAdapter, new Integer(0), true, TILE_WIDTH, TILE_HEIGHT);
	}
}
