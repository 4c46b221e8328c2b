package com.cytania.reader.java2d;

import java.awt.event.ActionEvent;

/**
 * Runnable for the event dispatch thread: tells the tile's listener that the tile is loaded or has failed.
 */
class TileLoadedNotifier implements Runnable {

	TileLoadTask task;

	TileLoadedNotifier(TileLoadTask task) {
		this.task = task;
	}

	public void run() {
		Tile tile = task.tile;
		if (tile.listener != null) {
			// The tile is the event's source; the event has no command string.
			tile.listener.actionPerformed(new ActionEvent(tile, ActionEvent.ACTION_PERFORMED, null));
		}
	}
}
