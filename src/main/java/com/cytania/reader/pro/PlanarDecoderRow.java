/*
 * Reads pixels from one row of planar data, where each channel has its own byte array packed at
 * its own bit depth. getPixel gathers one sample per plane at the bit position of x and returns
 * them in plane order.
 */
package com.cytania.reader.pro;

import com.cytania.uio.ByteArray;
import com.cytania.uio.ByteArrayIO;

public class PlanarDecoderRow implements DecoderTileI {

    ByteArray[] planes;
    int[] bitDepths;
    int rowLength;

    private static String message = decode("", new int[]{81, 16, 115, 49, 23});

    /** Restores a message string stored in XOR-masked form. */
    private static String decode(String masked, int[] key) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % key.length]);
        }
        return new String(chars).intern();
    }

    public PlanarDecoderRow(byte[][] planes, int[] bitDepths, int lineLength) {
        this.planes = new ByteArray[planes.length];
        for(int i = 0; i< planes.length; i++) this.planes[i] = new ByteArray(planes[i]);
        this.bitDepths = bitDepths;
        this.rowLength = lineLength;
    }

    /**
     * Only row 0 exists; any other y throws. The loop runs over pixel.length, so a caller's array
     * must not be longer than planes. Bit position is x times depth: x 3 at depth 4 is bit 12, so
     * byte 1, bit 4. Each plane is repositioned by seek before every read.
     */
    public int[] getPixel(int x, int y, int[] pixel) {
        if(y != 0) {
            throw new RuntimeException(message);
        }
        if(pixel == null) {
            pixel = new int[bitDepths.length];
        }
        for(int i = 0; i < pixel.length; i++) {
            int offByte = x * bitDepths[i] / 8;
            int offBit = x * bitDepths[i] % 8;
            ByteArrayIO.seek(planes[i], offByte, offBit);
            pixel[i] = ByteArrayIO.read(planes[i], bitDepths[i]);
        }
        return pixel;
    }
}
