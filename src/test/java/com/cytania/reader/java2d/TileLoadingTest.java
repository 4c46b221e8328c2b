package com.cytania.reader.java2d;

import com.cytania.reader.RawImageReader;
import org.junit.Test;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import static org.junit.Assert.*;

/**
 * Background tile loading: requestTile through the task queue, listeners told on the event dispatch thread.
 */
public class TileLoadingTest {

	/**
	 * Records each call and whether it ran on the event dispatch thread. notifyAll wakes await.
	 */
	static class Listener implements TileCreationListener, ActionListener {
		Vector calls = new Vector();

		public synchronized void tileCreated(RenderedImage image, int x, int y, String id) {
			calls.addElement(x + "," + y + " " + id + " " + SwingUtilities.isEventDispatchThread());
			notifyAll();
		}

		public synchronized void actionPerformed(ActionEvent e) {
			calls.addElement(e.getSource() + " " + SwingUtilities.isEventDispatchThread());
			notifyAll();
		}

		/**
		 * The loop rechecks the count after every wakeup.
		 */
		synchronized void await(int n) throws InterruptedException {
			while (calls.size() < n)
				wait();
		}
	}

	@Test(timeout = 20000)
	public void requestedTileIsLoadedAndListenersTold() throws InterruptedException {
		byte[] grey = new byte[20 * 13];
		for (int i = 0; i < grey.length; i++)
			grey[i] = (byte) i;
		ReaderTiledImage img = new ReaderTiledImage(new Point(), 8, 8, new RawImageReader(20, 13, grey, false, 1), 0, null);
		Listener removed = new Listener();
		Listener kept = new Listener();
		img.addTileCreationListener(removed);
		img.addTileCreationListener(kept);
		img.removeActionListener(removed);
		// Tile column 2, row 1 covers x 16..23 and y 8..15, while the image ends at x 19.
		img.requestTile(2, 1, "req");
		kept.await(1);
		assertEquals("2,1 req true", kept.calls.elementAt(0));
		assertEquals(0, removed.calls.size());
		RasterData rd = (RasterData) img.getTileManager().get(2, 1);
		// The tile's first sample is pixel (16, 8): 8 * 20 + 16 = 176.
		assertEquals(8 * 20 + 16, rd.raster.getSample(0, 0, 0));
		// (3, 4) in the tile is pixel (19, 12). The byte cast wraps the grey values at 256.
		assertEquals((12 * 20 + 19) & 0xff, rd.raster.getSample(3, 4, 0));
	}

	@Test(timeout = 20000)
	public void loadTaskReadsImageOfUrl() throws IOException, InterruptedException {
		BufferedImage src = new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 4; y++)
			for (int x = 0; x < 6; x++)
				src.setRGB(x, y, (x * 40) << 16 | (y * 60) << 8 | 7);
		File f = File.createTempFile("tile", ".bmp");
		f.deleteOnExit();
		ImageIO.write(src, "bmp", f);
		Tile tile = new Tile();
		tile.source.url = f.toURI().toURL();
		Listener l = new Listener();
		tile.listener = l;
		// run is called on the test thread, yet the listener is still told on the event dispatch
		// thread.
		new TileLoadTask(tile).run();
		l.await(1);
		assertEquals(tile + " true", l.calls.elementAt(0));
		assertEquals(3, tile.state);
		assertEquals(6, tile.width);
		assertEquals(2, tile.dataType);
		// The data is int ARGB pixels, equal to what the BMP was written from.
		assertArrayEquals(src.getRGB(0, 0, 6, 4, null, 0, 6), (int[]) tile.data);
	}
}
