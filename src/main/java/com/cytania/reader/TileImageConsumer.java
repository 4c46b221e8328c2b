/*
 * Splits the pixels an image producer delivers through the two setPixels methods into a grid of
 * fixed-size tiles, indexed as [tile row][tile column]. Each tile is one flat array, created on
 * its first write. The inherited transform field picks the storage: 0 keeps values as delivered, 1
 * stores colour-model RGB ints, and 2 stores one byte per pixel made by rgbToByte. The grid is
 * sized from width and height on the first setPixels call, so those must be set before pixels
 * arrive. getArray hands out whichever grid was built once loading has finished.
 */
package com.cytania.reader;

import com.cytania.uio.RandomAccessIO;
import com.cytania.uio.io.BitInputStream;
import com.cytania.uio.io.BitOutputStream;
import com.cytania.uio.io.RandomAccessOutputStream;

import java.awt.image.ColorModel;
import java.io.ByteArrayInputStream;

/**
 * Image consumer that splits image in tiles
 *
 */
public class TileImageConsumer extends ArrayImageConsumer {

	/**
	 * tiles (if not null all pixels stored as byte values)
	 */
	protected byte[][][] byteTiles;
	/**
	 * tiles (if byteTiles is null all pixels stored as integer values)
	 */
	protected int[][][] intTiles;
	/**
	 * width of each tile
	 */
	protected int tileWidth;
	/**
	 * height of each tile
	 */
	protected int tileHeight;

	/**
	 * construct new TileImageConsumer
	 *
	 * @param storeAsBytes storage flag passed to ArrayImageConsumer
	 * @param tileWidth    width of each tile
	 * @param tileHeight   height of each tile
	 */
	public TileImageConsumer(boolean storeAsBytes, int tileWidth, int tileHeight) {
		super(storeAsBytes);
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
	}

	/**
	 * construct new TileImageConsumer
	 *
	 * @param storageType storage type passed to ArrayImageConsumer
	 * @param tileWidth   width of each tile
	 * @param tileHeight  height of each tile
	 */
	public TileImageConsumer(int storageType, int tileWidth, int tileHeight) {
		super(storageType);
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
	}

	/**
	 * Returns the tile at column i, row j, creating it on first request. The grid itself must
	 * already exist, so callers allocate byteTiles first.
	 */
	protected byte[] getByteTile(int i, int j) {
		if (byteTiles[j][i] == null) {
			byteTiles[j][i] = createByteTile();
		}
		return byteTiles[j][i];
	}

	/**
	 * A tile holds tileHeight scanlines of getTileScanline() bytes each; 64x64 tiles of 4-bit
	 * pixels take 32 * 64 = 2048 bytes.
	 */
	protected byte[] createByteTile() {
		return new byte[getTileScanline() * tileHeight];
	}

	/**
	 * Same lazy creation as getByteTile, but for the int grid, which must already be allocated.
	 */
	protected int[] getIntTile(int i, int j) {
		if (intTiles[j][i] == null) {
			intTiles[j][i] = createIntTile();
		}
		return intTiles[j][i];
	}

	protected int[] createIntTile() {
		return new int[getTileScanline() * tileHeight];
	}

	// stores byte pixel data of the given region into the tiles
	public void setPixels(int x, int y, int w, int h, ColorModel colorModel, byte[] pixels, int off, int scansize) {
		// transform comes from ArrayImageConsumer and picks the storage; any other value stores
		// nothing.
		if (transform == 0) {
			int bits = colorModel.getPixelSize();
			// Allocated once, on the first call, from the full image size; later calls reuse it
			// and only add the tiles that are missing.
			if (byteTiles == null) {
				byteTiles = new byte[getNumYTiles()][getNumXTiles()][];
			}
			// At 8 bits each source byte is one pixel, copied straight to ty * tileWidth + tx in
			// its tile; for x = 70 and 64-pixel tiles that is tile column 1 at tx = 6.
			if (bits == 8) {
				for (int row = 0; row < h; row++) {
					int index = row * scansize + off;
					int yStart = YToTileY(row + y);
					int ty = (row + y) % tileHeight;
					// Creates the tiles this row touches, so the direct indexing below never meets
					// a null tile.
					ensureByteTilesCreated(w, XToTileX(x), yStart);
					for (int q = 0; q < w; q++) {
						int xStart = XToTileX(q + x);
						int tx = (q + x) % tileWidth;
						byteTiles[yStart][xStart][ty * tileWidth + tx] = pixels[index + q];
					}
				}
			} else if (w == scansize) {
				// When rows are contiguous (w equals scansize), one bit stream reads every row in
				// turn; it starts at the bit offset of off, rounded up to a whole byte.
				BitInputStream src = new BitInputStream(new ByteArrayInputStream(pixels, (off * bits + 7) / 8, scansize * h));
				// odd bit depths other than 1 are read byte by byte
				src.setBitsToRead(bits != 1 && bits % 2 != 0 ? 8 : bits);
				// The local grid spans the tile rows the region crosses: for y = 60, h = 10 and
				// 64-row tiles, (60 + 10 + 63) / 64 = 2 rows.
				RandomAccessIO[][] tiles = new RandomAccessIO[(y % tileHeight + h + tileHeight - 1) / tileHeight][(w + tileWidth - 1) / tileWidth];
				for (int i = 0; i < tiles.length; i++) {
					int yStart = YToTileY(y) + i;
					for (int k = 0; k < tiles[i].length; k++) {
						// Each tile array is wrapped as a RandomAccessIO so the bit writers below
						// can write at a chosen position.
						tiles[i][k] = ImageRowStorer.openArrayIO(getByteTile(XToTileX(x) + k, yStart));
					}
				}
				for (int i = 0; i < h; i++) {
					int tx = x % tileWidth;
					// The target position inside the tile is the row within the tile times the
					// tile scanline, plus the starting column.
					int dstPos = tx + (y + i) % tileHeight * getTileScanline();
					// Picks the local tile row for source row i: with y = 60, i = 5 gives (60 + 5)
					// / 64 = 1, the second tile row.
					int j = (y % tileHeight + i) / tileHeight;
					int tilesAcross = (w + tileWidth - 1) / tileWidth;
					int remaining = w;
					for (int k = 0; k < tilesAcross; k++) {
						RandomAccessOutputStream dst = new RandomAccessOutputStream(tiles[j][k], dstPos);
						BitOutputStream bitOut = new BitOutputStream(dst);
						bitOut.setBitsToWrite(bits != 1 && bits % 2 != 0 ? 8 : bits);
						// Copies only the pixels that fit in this tile: for x = 60, w = 10 and
						// 64-pixel tiles, the first tile gets 4 pixels and the next tile the other
						// 6.
						copyPixels(bitOut, src, Math.min(tileWidth - tx, remaining));
						remaining -= tileWidth - tx;
						// Tiles after the first are filled from their left edge.
						tx = 0;
					}
				}
			} else {
				BitInputStream src = null;
				RandomAccessIO[][] tiles = new RandomAccessIO[(y % tileHeight + h + tileHeight - 1) / tileHeight][(w + tileWidth - 1) / tileWidth];
				for (int i = 0; i < tiles.length; i++) {
					int yStart = YToTileY(y) + i;
					for (int k = 0; k < tiles[i].length; k++) {
						tiles[i][k] = ImageRowStorer.openArrayIO(getByteTile(XToTileX(x) + k, yStart));
					}
				}
				for (int i = 0; i < h; i++) {
					int tx = x % tileWidth;
					int srcPos = i * scansize + off;
					int dstPos = tx + (y + i) % tileHeight * getTileScanline();
					// Rows are not contiguous, so each row gets its own stream at that row's first
					// byte. The pixel offset times bits is rounded up to bytes: pixel 3 at 4 bits
					// gives (12 + 7) / 8 = 1.
					int srcBytePos = (((srcPos * bits) + 7) / 8);
					src = new BitInputStream(new ByteArrayInputStream(pixels, srcBytePos, scansize));
					src.setBitsToRead(bits);
					int j = (y % tileHeight + i) / tileHeight;
					int tilesAcross = (w + tileWidth - 1) / tileWidth;
					int remaining = w;
					for (int k = 0; k < tilesAcross; k++) {
						RandomAccessOutputStream dst = new RandomAccessOutputStream(tiles[j][k], dstPos);
						BitOutputStream bitOut = new BitOutputStream(dst);
						bitOut.setBitsToWrite(bits);
						copyPixels(bitOut, src, Math.min(tileWidth - tx, remaining));
						remaining -= tileWidth - tx;
						tx = 0;
					}
				}
			}
		} else if (transform == 1) {
			if (intTiles == null) {
				intTiles = new int[getNumYTiles()][getNumXTiles()][];
			}
			int bits = colorModel.getPixelSize();
			if (bits == 8) {
				for (int row = 0; row < h; row++) {
					int index = row * scansize + off;
					int yStart = YToTileY(row + y);
					int ty = (row + y) % tileHeight;
					ensureIntTilesCreated(w, XToTileX(x), yStart);
					for (int col = 0; col < w; col++) {
						int xStart = XToTileX(col + x);
						int tx = (col + x) % tileWidth;
						// Masking with 0xff turns the signed byte into an index from 0 to 255
						// before the colour model lookup.
						int v = pixels[index + col] & 0xff;
						intTiles[yStart][xStart][ty * tileWidth + tx] = colorModel.getRGB(v);
					}
				}
			} else if (w == scansize) {
				// One stream serves all contiguous rows here; each value read is replaced by its
				// RGB int.
				BitInputStream src = new BitInputStream(new ByteArrayInputStream(pixels, (off * bits) / 8, scansize * h));
				src.setBitsToRead(bits);
				for (int row = 0; row < h; row++) {
					int yStart = YToTileY(row + y);
					int ty = (row + y) % tileHeight;
					ensureIntTilesCreated(w, XToTileX(x), yStart);
					for (int col = 0; col < w; col++) {
						int xStart = XToTileX(col + x);
						int tx = (col + x) % tileWidth;
						int v = readPixel(src);
						intTiles[yStart][xStart][ty * tileWidth + tx] = colorModel.getRGB(v);
					}
				}
			} else {
				for (int row = 0; row < h; row++) {
					int index = (row * scansize + off) * bits;
					BitInputStream src = new BitInputStream(new ByteArrayInputStream(pixels, index / 8, scansize));
					src.setBitsToRead(bits);
					int yStart = YToTileY(row + y);
					int ty = (row + y) % tileHeight;
					ensureIntTilesCreated(w, XToTileX(x), yStart);
					for (int col = 0; col < w; col++) {
						int v = readPixel(src);
						int xStart = XToTileX(col + x);
						int tx = (col + x) % tileWidth;
						intTiles[yStart][xStart][ty * tileWidth + tx] = colorModel.getRGB(v & 0xff);
					}
				}
			}
		} else if (transform == 2) {
			if (byteTiles == null) {
				byteTiles = new byte[getNumYTiles()][getNumXTiles()][];
			}

			int bits = colorModel.getPixelSize();
			if (bits == 8) {
				for (int row = 0; row < h; row++) {
					int index = row * scansize + off;
					int yStart = YToTileY(row + y);
					int ty = (row + y) % tileHeight;
					ensureByteTilesCreated(w, XToTileX(x), yStart);
					for (int col = 0; col < w; col++) {
						int xStart = XToTileX(col + x);
						int tx = (col + x) % tileWidth;
						int v = pixels[index + col] & 0xff;
						// Each pixel is reduced to one byte, built by rgbToByte from its
						// colour-model red, green and blue components.
						byteTiles[yStart][xStart][ty * tileWidth + tx] = rgbToByte(colorModel.getRed(v), colorModel.getGreen(v), colorModel.getBlue(v));
					}
				}
			} else if (w == scansize) {
				BitInputStream src = new BitInputStream(new ByteArrayInputStream(pixels, (off * bits) / 8, scansize * h));
				src.setBitsToRead(bits);
				for (int row = 0; row < h; row++) {
					int yStart = YToTileY(row + y);
					int ty = (row + y) % tileHeight;
					ensureByteTilesCreated(w, XToTileX(x), yStart);
					for (int col = 0; col < w; col++) {
						int xStart = XToTileX(col + x);
						int tx = (col + x) % tileWidth;
						int v = readPixel(src) & 0xff;
						if (v < 0)
							v = 0;
						byteTiles[yStart][xStart][ty * tileWidth + tx] = rgbToByte(colorModel.getRed(v), colorModel.getGreen(v), colorModel.getBlue(v));
					}
				}
			} else {
				for (int row = 0; row < h; row++) {
					int yStart = YToTileY(row + y);
					int ty = (row + y) % tileHeight;
					int index = (row * scansize + off) * bits;
					int byteIndex = index / 8;
					BitInputStream src = new BitInputStream(new ByteArrayInputStream(pixels, byteIndex, scansize));
					src.setBitsToRead(bits);
					ensureByteTilesCreated(w, XToTileX(x), yStart);
					for (int col = 0; col < w; col++) {
						int xStart = XToTileX(col + x);
						int tx = (col + x) % tileWidth;
						int v = readPixel(src) & 0xff;
						byteTiles[yStart][xStart][ty * tileWidth + tx] = rgbToByte(colorModel.getRed(v), colorModel.getGreen(v), colorModel.getBlue(v));
					}
				}
			}
		}
	}

	/**
	 * Touches every tile in tile row ty that w pixels cover, starting at tile column xStart, and
	 * creates the missing ones; w = 100 with 64-pixel tiles touches 2.
	 */
	protected void ensureByteTilesCreated(int w, int xStart, int ty) {
		int numTiles = getNumXTiles(w);
		for (int i = 0; i < numTiles; i++) {
			getByteTile(i + xStart, ty);
		}
	}

	protected void ensureIntTilesCreated(int w, int xStart, int ty) {
		int numTiles = getNumXTiles(w);
		for (int i = 0; i < numTiles; i++) {
			getIntTile(i + xStart, ty);
		}
	}

	// stores int pixel data of the given region into the tiles
	public void setPixels(int x, int y, int w, int h, ColorModel colorModel, int[] pixels, int off, int scansize) {
		// With int input and transform 0, values are copied unchanged into int tiles.
		if (transform == 0) {
			if (intTiles == null) {
				intTiles = new int[getNumYTiles()][getNumXTiles()][];
			}
			for (int row = 0; row < h; row++) {
				int index = row * scansize + off;
				int yStart = YToTileY(row + y);
				int ty = (row + y) % tileHeight;
				ensureIntTilesCreated(w, XToTileX(x), yStart);
				for (int col = 0; col < w; col++) {
					int xStart = XToTileX(col + x);
					int tx = (col + x) % tileWidth;
					intTiles[yStart][xStart][ty * tileWidth + tx] = pixels[index + col];
				}
			}
		} else if (transform == 1) {
			if (intTiles == null) {
				intTiles = new int[getNumYTiles()][getNumXTiles()][];
			}
			for (int row = 0; row < h; row++) {
				int index = row * scansize + off;
				int yStart = YToTileY(row + y);
				int ty = (row + y) % tileHeight;
				ensureIntTilesCreated(w, XToTileX(x), yStart);
				for (int col = 0; col < w; col++) {
					int xStart = XToTileX(col + x);
					int tx = (col + x) % tileWidth;
					// Stores the colour model's RGB value for each pixel.
					intTiles[yStart][xStart][ty * tileWidth + tx] = colorModel.getRGB(pixels[index + col]);
				}
			}
		} else if (transform == 2) {
			if (byteTiles == null) {
				byteTiles = new byte[getNumYTiles()][getNumXTiles()][];
			}
			for (int row = 0; row < h; row++) {
				int index = row * scansize + off;
				int yStart = YToTileY(row + y);
				int ty = (row + y) % tileHeight;
				ensureByteTilesCreated(w, XToTileX(x), yStart);
				for (int col = 0; col < w; col++) {
					int xStart = XToTileX(col + x);
					int tx = (col + x) % tileWidth;
					int pixel = pixels[index + col];
					// Int pixels go to the colour model unmasked, since each holds a whole pixel
					// value.
					byteTiles[yStart][xStart][ty * tileWidth + tx] = rgbToByte(colorModel.getRed(pixel), colorModel.getGreen(pixel), colorModel.getBlue(pixel));
				}
			}
		}
	}

	/**
	 * @return byte[][][] or int[][][] holding the tiles
	 */
	public Object getArray() {
		// Tiles are handed out only after loading has finished; before that, errorMessage becomes
		// the exception text.
		if (!loaded) {
			throw new RuntimeException(errorMessage);
		}
		// If both grids exist, the byte grid is returned.
		if (byteTiles != null)
			return byteTiles;
		return intTiles;
	}

	/**
	 * @return scanline for each tile
	 */
	public int getTileScanline() {
		// Packed rows are used only for raw storage of 1-bit or even depths up to 8: 64 pixels at
		// 4 bits give (256 + 7) / 8 = 32 bytes. Every other case uses one array element per pixel,
		// so the scanline is tileWidth.
		int bits = colorModel.getPixelSize();
		if (transform == 0 && (bits == 1 || (bits <= 8 && bits % 2 == 0))) {
			return (tileWidth * bits + 7) / 8;
		}
		return tileWidth;
	}

	/**
	 * @return number of tiles per scanline
	 */
	public int getNumXTiles() {
		return getNumXTiles(width);
	}

	/**
	 * @return number of tiles per scanline
	 */
	public int getNumXTiles(int w) {
		// Ceiling division: 100 pixels in 64-pixel tiles need (100 + 63) / 64 = 2 tiles.
		return (w + tileWidth - 1) / tileWidth;
	}

	/**
	 * @return number of tile rows
	 */
	public int getNumYTiles() {
		return getNumYTiles(height);
	}

	/**
	 * @return number of tile rows
	 */
	public int getNumYTiles(int h) {
		// Same ceiling division applied to rows and tileHeight.
		return (h + tileHeight - 1) / tileHeight;
	}

	protected int XToTileX(int x) {
		// Integer division maps a pixel column to its tile column: x = 130 with 64-pixel tiles is
		// tile 2. The column inside that tile is x % tileWidth.
		return x / tileWidth;
	}

	protected int YToTileY(int y) {
		return y / tileHeight;
	}

	/**
	 * Set once by the static initializer below and used by getArray as the exception message.
	 */
	private static String errorMessage;

	static {
		// XOR-decodes the message text with a five-character key
		char[] chars = "".toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			// The key is picked by position modulo 5, so the same five keys repeat along the text.
			switch (i % 5) {
			case 0:
				key = 33;
				break;
			case 1:
				key = 24;
				break;
			case 2:
				key = 109;
				break;
			case 3:
				key = 86;
				break;
			default:
				key = 69;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		// Interned, so every use shares one String instance.
		errorMessage = new String(chars).intern();
	}
}
