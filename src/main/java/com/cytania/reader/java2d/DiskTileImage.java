package com.cytania.reader.java2d;

import com.cytania.reader.SimpleStorage;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Tiled image which saves its tiles into a file through SimpleStorage.
 * Released tile arrays are kept for reuse.
 */
class DiskTileImage extends MemoryTileStore {

	File file;
	SimpleStorage storage;

	Vector freeBuffers = new Vector();

	public DiskTileImage(boolean storeAsBytes, int tileWidth, int tileHeight, File file) throws IOException {
		super(storeAsBytes, tileWidth, tileHeight);
		this.file = file;
	}

	public DiskTileImage(int storage, int tileWidth, int tileHeight, File file) throws IOException {
		super(storage, tileWidth, tileHeight);
		this.file = file;
	}

	public void setDimensions(int w, int h) {
		super.setDimensions(w, h);
		try {
			storage = new SimpleStorage(getNumXTiles(w), getNumYTiles(h), file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void imageComplete(int status) {
		super.imageComplete(status);
		int numYTiles = getNumYTiles();
		int numXTiles = getNumXTiles();
		if (byteTileData != null) {
			for (int ty = 0; ty < numYTiles; ty++) {
				for (int tx = 0; tx < numXTiles; tx++) {
					if (byteTileData[ty][tx] != null) {
						saveTile(tx, ty);
						byteTileData[ty][tx] = null;
					}
				}
			}
		} else {
			if (intTileData != null) {
				for (int ty = 0; ty < numYTiles; ty++) {
					for (int tx = 0; tx < numXTiles; tx++) {
						if (intTileData[ty][tx] != null) {
							saveTile(tx, ty);
							intTileData[ty][tx] = null;
						}
					}
				}
			}
		}
	}

	protected void tileReady(int tx, int ty) {
		super.tileReady(tx, ty);
		if (saveTile(tx, ty)) {
			tiles[ty][tx] = null;
		}
	}

	/**
	 * Writes tile to the file
	 * Releases reference to tile array but inserts tile array into "free buffers"
	 * Later this buffers may be reused to serve tile requests.
	 * The "free buffers" array is max. number of tiles in x-axis big.
	 * 
	 * @param tx tile x index
	 * @param ty tile y index
	 * @return true if the tile was saved
	 */
	private boolean saveTile(int tx, int ty) {
		if (byteTileData != null) {
			byte[] tmp = byteTileData[ty][tx];
			byteTileData[ty][tx] = null;
			try {
				storage.save(tx, ty, tmp);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (freeBuffers.size() < getNumXTiles()) {
					freeBuffers.addElement(tmp);
				}
			}
		} else if (intTileData != null) {
			int[] tmp = intTileData[ty][tx];
			intTileData[ty][tx] = null;
			try {
				storage.save(tx, ty, tmp);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (freeBuffers.size() < getNumXTiles()) {
					freeBuffers.addElement(tmp);
				}
			}
		} else {
			System.err.println(errorMessage);
			return false;
		}
		return false;
	}
	private static String errorMessage = "".intern();

	protected byte[] getByteTileData(int tx, int ty) {
		int len = storage.getEntryLength(tx, ty);
		while (len == 0) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
			len = storage.getEntryLength(tx, ty);
		}

		byte[] data = null;
		Object obj = pollBuffer();
		if (obj != null) {
			data = (byte[]) obj;
		} else {
			data = new byte[len];
		}
		try {
			storage.load(tx, ty, data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	protected int[] getIntTileData(int tx, int ty) {
		int len = storage.getEntryLength(tx, ty);
		while (len == 0) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
			len = storage.getEntryLength(tx, ty);
		}

		int[] data = null;
		Object obj = pollBuffer();
		if (obj != null) {
			data = (int[]) obj;
		} else {
			data = new int[len];
		}
		try {
			storage.load(tx, ty, data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;

	}

	private synchronized Object pollBuffer() {
		Object obj = null;
		int sz = freeBuffers.size();
		if (sz > 0) {
			obj = freeBuffers.elementAt(sz - 1);
			freeBuffers.removeElementAt(sz - 1);
		}
		return obj;
	}

	/*
	 * Get newly created or unused tile array.
	 * @see com.cytania.reader.java2d.MemoryTileStore#createByteTile()
	 */
	protected byte[] createByteTile() {
		Object obj = pollBuffer();
		if (obj != null) {
			return (byte[]) obj;
		}
		return super.createByteTile();
	}

	/*
	 * Get newly created or unused tile array.
	 * @see com.cytania.reader.java2d.MemoryTileStore#createIntTile()
	 */
	protected int[] createIntTile() {
		Object obj = pollBuffer();
		if (obj != null) {
			return (int[]) obj;
		}
		return super.createIntTile();
	}

	protected void finalize() throws Throwable {
		super.finalize();
		storage = null;
	}
}
