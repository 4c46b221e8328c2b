package com.cytania.reader.jpeg;

/**
 * The decoded blocks of one MCU.
 */
class MemoryBlock {
	/**
	 * One entry per block, in the frame's block order: a float[][] or short[][] indexed
	 * [row][column].
	 */
	Object[] objects;
	boolean inUse;

	MemoryBlock(int nb) {
		objects = new Object[nb];
	}
}
