package com.cytania.reader.java2d;

/**
 * Task of a TaskQueue: loads one tile of an image.
 */
class TileTask implements Runnable {

	TileBasedImage image;
	int x;
	int y;
	String id;

	TileTask(TileBasedImage image, int x, int y, String id) {
		this.image = image;
		this.x = x;
		this.y = y;
		this.id = id;
	}

	public void run() {
		// The id is passed through to the listeners with the tile.
		image.loadTile(x, y, id);
	}
}
