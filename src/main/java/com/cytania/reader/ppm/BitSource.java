package com.cytania.reader.ppm;

/**
 * The byte that PpmHeaderReader.readBit takes its bits from.
 */
class BitSource {
    /**
     * Kept between readBit calls so that the bits of currentByte carry over.
     */
    int bitsLeft = -1;
    byte currentByte;
}
