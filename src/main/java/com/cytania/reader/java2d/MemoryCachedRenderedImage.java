/*
 * A tiled rendered image whose tiles are kept in an in-memory MemoryTileStore. The constructor
 * starts a thread that runs run, which has the reader's producer fill that store while
 * getRasterData reads tiles from it.
 */
package com.cytania.reader.java2d;

import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.ImageReader;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Random;

public class MemoryCachedRenderedImage extends ReaderTiledImage implements Runnable {

  static Random random = new Random();

  ImageProducerAdapter producer;
  MemoryTileStore tiles;

  public MemoryCachedRenderedImage(ImageReader reader, int index, int width, int height, Rectangle aoi, Point startTile) throws IOException {
    super(startTile, width, height, reader, index, aoi);
    this.tiles = new MemoryTileStore(0, width, height);
    this.producer = (ImageProducerAdapter) reader.getProducer(index);
    // The thread is started last, so the producer and store fields are set before run can use
    // them.
    new Thread(this).start();
  }

  public void run() {
    producer.startProduction(tiles);
  }

  synchronized RasterData getRasterData(int tx, int ty) {
    return (RasterData) tiles.getTile(tx, ty, false);
  }
}
