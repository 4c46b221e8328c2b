package com.cytania.reader.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.cytania.java.Point;
import com.cytania.java.Rectangle;
import com.cytania.reader.ColorInfo;
import com.cytania.reader.ColorInfoBuilder;
import com.cytania.reader.pro.decoder.TileSource;

import java.util.Vector;

import org.junit.Test;

public class TiledImageTest {
    /**
     * Three 8-bit samples a pixel, so coordinates up to 9 and 6 fit.
     */
    static final ColorInfo RGB = new ColorInfoBuilder().setColorSpace(10).setBitsPerSample(new int[]{8, 8, 8}).create();

    /** 10x7 pixels in tiles of 4x3, pixel (x, y) = {x, y, 7}; counts the tiles it makes */
    static class Source implements TileSource {
        int made;

        public TileInfo getTile(int tx, int ty) {
            made++;
            // Edge tiles are cut to the image: tile column 2 is 10-8 = 2 wide, tile row 2 is 7-6 =
            // 1 high.
            int w = Math.min(4, 10 - tx * 4), h = Math.min(3, 7 - ty * 3);
            TileInfo t = new TileInfo(RGB, w, h, new byte[][]{new byte[w * h * 3]});
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    t.setPixel(x, y, new int[]{tx * 4 + x, ty * 3 + y, 7});
                }
            }
            return t;
        }
    }

    @Test
    public void pixelsComeFromTheTilesOfTheSource() throws Exception {
        Source source = new Source();
        TiledImage image = new TiledImage(source, 10, 7, 4, 3);
        // ceil(10/4) = 3 columns and ceil(7/3) = 3 rows.
        assertEquals(3, image.getTileCountX());
        assertEquals(3, image.getTileCountY());
        for (int y = 0; y < 7; y++) {
            for (int x = 0; x < 10; x++) {
                assertArrayEquals(new int[]{x, y, 7}, image.getPixel(x, y, null));
            }
        }
        // Reading all 70 pixels makes each of the 9 tiles once, so tiles are kept after first use.
        assertEquals(9, source.made);
        image.setPixel(9, 6, new int[]{1, 2, 3});
        // Pixel (9,6) lies in tile (2,2) at (1,0). The write lands in the kept tile and makes no
        // new one.
        assertArrayEquals(new int[]{1, 2, 3}, image.getTile(2, 2).getPixel(1, 0, null));
        assertEquals(9, source.made);
    }

    @Test
    public void imageOfGivenTilesHasTheirSize() throws Exception {
        Source source = new Source();
        TileInfo[][] tiles = new TileInfo[3][3];
        for (int ty = 0; ty < 3; ty++) {
            for (int tx = 0; tx < 3; tx++) {
                tiles[ty][tx] = source.getTile(tx, ty);
            }
        }
        TiledImage image = new TiledImage(tiles);
        // The size is summed from the tiles: 4+4+2 = 10 by 3+3+1 = 7.
        assertArrayEquals(new int[]{10, 7}, new int[]{image.getWidth(), image.getHeight()});
    }

    @Test
    public void tileRectangles() {
        TiledImage image = new TiledImage(new Source(), 10, 7, 4, 3);
        // Pixels x 3..4 and y 2..6 touch tile columns 0..1 and rows 0..2, given in tile units.
        Rectangle r = image.getEnclosingTiles(new Rectangle(3, 2, 2, 5));
        assertArrayEquals(new int[]{0, 0, 2, 3}, new int[]{r.x, r.y, r.width, r.height});
        // only the tile 4..8 x 3..6 lies wholly inside
        r = image.getEnclosedTiles(new Rectangle(3, 2, 6, 5));
        assertArrayEquals(new int[]{1, 1, 1, 1}, new int[]{r.x, r.y, r.width, r.height});
    }

    @Test
    public void requestedTilesReachTheListener() throws Exception {
        final TiledImage image = new TiledImage(new Source(), 10, 7, 4, 3);
        final Vector loaded = new Vector();
        // Results are gathered under the vector's lock and waited for in a loop, since wait can
        // return before both tiles arrive.
        image.requestTiles(new TileListener() {
            public void tileLoaded(TiledImage i, int tx, int ty, TileInfo tile) {
                synchronized (loaded) {
                    loaded.addElement(new int[]{tx, ty, tile.width, tile.height});
                    loaded.notifyAll();
                }
            }
        }, new Point[]{new Point(0, 0), new Point(2, 1)});
        synchronized (loaded) {
            while (loaded.size() < 2) {
                loaded.wait(5000);
            }
        }
        // Tiles are expected in the order requested.
        assertArrayEquals(new int[]{0, 0, 4, 3}, (int[]) loaded.elementAt(0));
        // Tile (2,1) is an edge tile: 2 wide, 3 high.
        assertArrayEquals(new int[]{2, 1, 2, 3}, (int[]) loaded.elementAt(1));
        // Repeated requests return the same kept tile object.
        assertSame(image.getTile(2, 1), image.getTile(2, 1));
    }
}
