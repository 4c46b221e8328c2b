package com.cytania.reader.java2d;

import java.awt.image.RenderedImage;
import java.util.Random;

import javax.swing.SwingUtilities;

/**
 * Superclass for TiledImage implementations
 */
abstract class TileBasedImage implements RenderedImage {

	// listeners notified when a tile is created or loaded
	TileCreationListener listener;

	// id to identify this TiledImage
	String imageId;

	protected TaskQueue taskQueue = new TaskQueue(1, this);

	TileManager tileManager;

	public void addTileCreationListener(TileCreationListener l) {
		listener = IEventMulticaster.add(listener, l);
	}

	public void removeActionListener(TileCreationListener l) {
		listener = IEventMulticaster.remove(listener, l);
	}

	protected String getId() {
		if (imageId == null)
			imageId = IRenderedImage.createId(hashCode());
		return imageId;
	}

	static String createId(int hash) {
		// create id of TiledImage
		// from a random number and the given hash
		Random rnd = new Random();
		// number of random numbers to draw
		long numLoops = System.currentTimeMillis() % 23L;
		int h = rnd.nextInt();
		for (int j = 0; j < numLoops; j++) {
			h = rnd.nextInt();
		}
		h = (h + " " + hash).hashCode();
		return Integer.toHexString(h);
	}

	/**
	 * Posts a task for this image into Tasks queue to load the tile.
	 * @param x tile x index
	 * @param y tile y index
	 * @param id image id that should be the same as sender id is
	 */
	public void requestTile(int x, int y, String id) {
		RasterData rd = (RasterData) tileManager.get(x, y);
		if (rd == null) {
			taskQueue.addTask(new TileTask(this, x, y, id));
		}
	}

	public TileManager getTileManager() {
		return tileManager;
	}

	/**
	 * Method to do the job.
	 * Loads or creates a tile.
	 * @param x tile x index
	 * @param y tile y index
	 * @param id request id that should be the same as sender id is
	 */
	abstract void loadTile(int x, int y, String id);

	void fireTileCreated(int x, int y, String id) {
		SwingUtilities.invokeLater(new TileCreatedNotifier(this, id, x, y));
	}
}
