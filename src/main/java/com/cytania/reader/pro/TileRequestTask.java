package com.cytania.reader.pro;

import com.cytania.java.Point;

import java.io.IOException;

/**
 * Loads the tiles at the given tile positions on a thread of its own, started at once, and tells the listener
 * of each in turn.
 */
public class TileRequestTask implements Runnable {
    TiledImage image;
    TileListener listener;
    Point[] points;

    public TileRequestTask(TiledImage image, TileListener listener, Point[] points) {
        this.image = image;
        this.listener = listener;
        this.points = points;
        // Constructing the task starts the work; calling run as well would load the tiles a second
        // time.
        new Thread(this).start();
    }

    public void run() {
        for (int i = 0; i < points.length; i++) {
            TileInfo tile = null;
            try {
                tile = image.getTile(points[i].x, points[i].y);
            } catch (IOException e) {
                // A failed tile is printed and reported as null, and the remaining tiles still
                // load.
                e.printStackTrace();
            }
            // The listener is called on the task's thread, once per point, in order.
            listener.tileLoaded(image, points[i].x, points[i].y, tile);
        }
    }
}
