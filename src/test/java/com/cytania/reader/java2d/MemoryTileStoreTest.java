package com.cytania.reader.java2d;

import com.cytania.reader.SimpleStorage;
import org.junit.Test;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.io.File;
import java.lang.reflect.Method;

import static org.junit.Assert.*;

/**
 * The rule the cached images rest on: a tile is handed out once its tile row is complete, and a production
 * that fails ends every wait. The file cache's tiles come back from the file.
 */
public class MemoryTileStoreTest {

	static int[] row(int y) {
		return new int[]{y, y + 10, y + 20};
	}

	@Test(timeout = 10000)
	public void tileWaitsForItsLastRow() throws InterruptedException {
		// 2 x 2 tiles over a 3 x 3 image make 2 tile columns and 2 tile rows. The second column
		// and row reach past the image.
		final MemoryTileStore store = new MemoryTileStore(0, 2, 2);
		store.setDimensions(3, 3);
		store.setPixels(0, 0, 3, 1, ColorModel.getRGBdefault(), row(0), 0, 3);
		Thread producer = new Thread() {
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				store.setPixels(0, 1, 3, 1, ColorModel.getRGBdefault(), row(1), 0, 3);
				store.setPixels(0, 2, 3, 1, ColorModel.getRGBdefault(), row(2), 0, 3);
			}
		};
		producer.start();
		// Only image row 0 is in, and tile row 0 also needs image row 1.
		assertEquals(0, store.readyRows);
		// This blocks until the producer delivers row 1. Tile (1, 0) is column 2 of rows 0 and 1
		// (20, 21); its x = 3 samples lie outside the image and stay 0.
		RasterData rd = (RasterData) store.getTile(1, 0, false);
		assertArrayEquals(new int[]{20, 0, 21, 0}, rd.intData);
		assertEquals(2, rd.raster.getWidth());
		// the last tile row is complete with the image's last row
		rd = (RasterData) store.getTile(0, 1, false);
		// Tile row 1 holds only image row 2, which completes it: values 2 and 12.
		assertArrayEquals(new int[]{2, 12, 0, 0}, rd.intData);
		producer.join();
	}

	@Test(timeout = 10000)
	public void failedProductionEndsTheWait() {
		MemoryTileStore store = new MemoryTileStore(0, 2, 2);
		store.setDimensions(3, 3);
		store.setPixels(0, 0, 3, 1, ColorModel.getRGBdefault(), row(0), 0, 3);
		store.imageComplete(ImageConsumer.IMAGEERROR);
		// An error completion returns null instead of waiting forever for rows 1 and 2.
		assertNull(store.getTile(0, 0, true));
	}

	/** behind SimpleStorage's hidden file mode (its constructor fails): the storage it would open, from its test */
	@Test(timeout = 10000)
	public void diskTilesComeBackFromTheFile() throws Exception {
		File f = File.createTempFile("tiles", null);
		f.deleteOnExit();
		DiskTileImage store = new DiskTileImage(0, 2, 2, f);
		try {
			store.setDimensions(3, 3);
			fail();
		} catch (ClassCastException e) {
		}
		// Tiles of 2 x 2, matching the store.
		Method open = Class.forName("com.cytania.reader.SimpleStorageTest").getDeclaredMethod("open", int.class, int.class);
		open.setAccessible(true);
		store.storage = (SimpleStorage) open.invoke(null, 2, 2);
		for (int y = 0; y < 3; y++)
			store.setPixels(0, y, 3, 1, ColorModel.getRGBdefault(), row(y), 0, 3);
		store.imageComplete(ImageConsumer.STATICIMAGEDONE);
		// Once the image is complete, no tile is held in memory; tiles are read back from the
		// file.
		assertNull(store.tiles[0][1]);
		// the samples inside the image (tile buffers are reused, so the rest is left over)
		int[] t = ((RasterData) store.getTile(1, 0, false)).intData;
		assertArrayEquals(new int[]{20, 21}, new int[]{t[0], t[2]});
		t = ((RasterData) store.getTile(0, 1, false)).intData;
		assertArrayEquals(new int[]{2, 12}, new int[]{t[0], t[1]});
	}
}
