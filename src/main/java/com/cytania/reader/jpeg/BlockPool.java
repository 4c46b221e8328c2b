package com.cytania.reader.jpeg;

import com.cytania.util.Vector;

/**
 * Reuses the MemoryBlocks of an MCU row.
 */
class BlockPool {
	int nb;
	Vector blocks = new Vector();

	BlockPool(int nb) {
		this.nb = nb;
	}

	/**
	 * Returns the first block not in use, building and keeping a new one (with nb) only when all
	 * are taken.
	 */
	MemoryBlock getFreeBlock() {
		for (int i = 0; i < blocks.size(); i++) {
			MemoryBlock b = (MemoryBlock) blocks.elementAt(i);
			if (!b.inUse) {
				b.inUse = true;
				return b;
			}
		}
		MemoryBlock b = new MemoryBlock(nb);
		b.inUse = true;
		blocks.addElement(b);
		return b;
	}

	/**
	 * Frees every block at once. Blocks handed out earlier may be returned again, so callers must
	 * be done with them.
	 */
	void freeBlocks() {
		for (int i = 0; i < blocks.size(); i++) {
			((MemoryBlock) blocks.elementAt(i)).inUse = false;
		}
	}
}
