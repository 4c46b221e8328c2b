package com.cytania.reader;

/**
 * Helpers of ImageProducerAdapter.
 */
class IpaUtils {

    /**
     * @param channel 0 red, 1 green, 2 blue, 3 alpha
     * @return position of the channel's byte in an 0xAARRGGBB pixel, 0 being the lowest
     */
    static int getChannelPosition(int channel) {
        // Example: red 0 gives 2 (bits 16..23), blue 2 gives 0, alpha and any higher channel give
        // 3.
        return channel < 3 ? 2 - channel : 3;
    }
}
