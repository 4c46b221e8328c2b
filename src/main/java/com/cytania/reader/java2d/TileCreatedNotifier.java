package com.cytania.reader.java2d;

/**
 * Runnable for the event dispatch thread: tells the image's listeners that a tile is there.
 */
class TileCreatedNotifier implements Runnable {

	TileBasedImage image;
	String id;
	int x;
	int y;

	TileCreatedNotifier(TileBasedImage image, String id, int x, int y) {
		this.image = image;
		this.id = id;
		this.x = x;
		this.y = y;
	}

	public void run() {
		// The listener is read when this runs, so listeners added or removed after the tile was
		// queued count.
		TileCreationListener l = image.listener;
		if (l != null) {
			l.tileCreated(image, x, y, id);
		}
	}
}
