package com.cytania.reader.java2d;

import com.cytania.reader.ImageProducerAdapter;

/**
 * Thread that produces the image of a FileCachedRenderedImage into its tile store.
 */
class TileProducerThread extends Thread {

	FileCachedRenderedImage image;
	ImageProducerAdapter producer;

	TileProducerThread(FileCachedRenderedImage image, ImageProducerAdapter producer) {
		this.image = image;
		this.producer = producer;
	}

	public void run() {
		// Runs the whole production on this thread, which ends when startProduction returns.
		producer.startProduction(image.tiles);
	}
}
