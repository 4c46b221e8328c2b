/*
 * Loads the whole image named by a tile's source, stores its pixels and color model in the tile,
 * then notifies the event dispatch thread. The tile state goes to 2 while loading and ends at 3 on
 * success or 4 on failure. The notification is posted from the finally block, so it is sent for
 * both outcomes.
 */
package com.cytania.reader.java2d;

import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.ArrayImageConsumer;
import com.cytania.reader.ReaderFactory;
import com.cytania.uio.io.IOutils;

import java.awt.image.ColorModel;
import java.net.URL;

import javax.swing.SwingUtilities;

/**
 * Runnable. Does the job. Loads a tile and posts a notification to the event dispatch thread.
 */
class TileLoadTask implements Runnable {

	Tile tile;

	/**
	 * @param tile tile to load
	 */
	public TileLoadTask(Tile tile) {
		super();
		this.tile = tile;
	}

	public void run() {
		load();
	}

	void load() {
		// marks tile as "loading"
		tile.state = 2;
		// The reader is declared outside the try so the finally block can close its input.
		AbstractImageReader reader = null;
		try {
			URL url = tile.source.url;
			// A URL whose protocol matches fileProtocol is opened through its file path, and any
			// other URL is opened directly.
			if (fileProtocol.equals(url.getProtocol())) {
				reader = (AbstractImageReader) ReaderFactory.createReader(url.getFile());
			} else {
				reader = (AbstractImageReader) ReaderFactory.createReader(url);
			}
			tile.width = reader.getWidth(tile.source.imageIndex);
			tile.height = reader.getHeight(tile.source.imageIndex);
			// read tile
			ArrayImageConsumer consumer = new ArrayImageConsumer(0);
			reader.getProducer(tile.source.imageIndex).startProduction(consumer);

			Object arr = consumer.getArray();
			// Byte pixels set dataType 1 and keep the consumer's color model as it is, while int
			// pixels set dataType 2 and fall back to the default RGB model when none is given.
			if (arr instanceof byte[]) {
				byte[] pix = (byte[]) arr;
				tile.data = tile.dataFactory.create(pix);
				tile.dataType = 1;
				tile.colorModel = consumer.getColorModel();
				tile.ready = true;
			}
			if (arr instanceof int[]) {
				int[] pix = (int[]) arr;
				tile.data = tile.dataFactory.create(pix);
				tile.dataType = 2;
				ColorModel cm = consumer.getColorModel();
				if (cm == null) {
					cm = ColorModel.getRGBdefault();
				}
				tile.colorModel = cm;
				tile.ready = true;
			}
		} catch (Throwable e) {
			tile.failed = true;
			tile.error = e;
			e.printStackTrace();
		} finally {
			if (!tile.failed) {
				tile.state = 3; //loaded
			} else {
				tile.state = 4; // error
			}
			// The reader's input stream is closed and the reader dropped before the garbage
			// collector is invoked.
			if (reader != null) {
				IOutils.closeStream(reader.getInput());
				reader = null;
				System.gc();
			}
			SwingUtilities.invokeLater(new TileLoadedNotifier(this));
		}
	}
	private static String fileProtocol = "".intern();
}
