package com.cytania.reader.java2d;

import java.awt.event.ActionListener;
import java.awt.image.ColorModel;
import java.net.URL;

/**
 * A whole image (a thumbnail, for instance) that a TileLoadTask loads from a URL.
 */
class Tile {

	/**
	 * where the pixels come from
	 */
	static class Source {
		URL url;
		int imageIndex;
	}

	/**
	 * makes the tile's data from the loaded pixels
	 */
	interface DataFactory {
		Object create(byte[] pixels);

		Object create(int[] pixels);
	}

	/**
	 * keeps the pixel array as it is
	 */
	static final DataFactory ARRAY_FACTORY = new DataFactory() {
		public Object create(byte[] pixels) {
			// Returns the array itself, not a copy.
			return pixels;
		}

		public Object create(int[] pixels) {
			return pixels;
		}
	};

	/**
	 * 2 loading, 3 loaded, 4 failed
	 */
	int state;
	Source source = new Source();
	/**
	 * By default the tile's data is the pixel array itself.
	 */
	DataFactory dataFactory = ARRAY_FACTORY;
	int width;
	int height;
	Object data;
	/**
	 * 1 byte[] pixels, 2 int[] pixels
	 */
	int dataType;
	ColorModel colorModel;
	boolean ready;
	boolean failed;
	Throwable error;
	/**
	 * told on the event dispatch thread when the tile is loaded or has failed
	 */
	ActionListener listener;
}
