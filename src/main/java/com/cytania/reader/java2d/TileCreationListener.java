package com.cytania.reader.java2d;

import java.awt.image.RenderedImage;
import java.util.EventListener;

/**
 * Listener of a TileBasedImage: told on the event dispatch thread when a requested tile is there.
 */
public interface TileCreationListener extends EventListener {

	/**
	 * @param image image the tile belongs to
	 * @param x tile x index
	 * @param y tile y index
	 * @param id id given with the request
	 */
	void tileCreated(RenderedImage image, int x, int y, String id);
}
