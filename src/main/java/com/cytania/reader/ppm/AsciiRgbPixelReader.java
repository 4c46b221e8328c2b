/*
 * Reads rows of a plain-text RGB image, where each pixel is three integer samples, into packed
 * opaque ARGB ints, one channel shown as gray, or interleaved RGB bytes. The only instance state
 * is maxValue, so each call continues from wherever the stream was left.
 */
package com.cytania.reader.ppm;

import java.io.DataInput;
import java.io.IOException;

class AsciiRgbPixelReader implements PixelReader {
    /**
     * Largest sample value from the file header; only the full-color int variant divides by it.
     */
    int maxValue;

    AsciiRgbPixelReader(int maxValue) {
        this.maxValue = maxValue;
    }

    public void readRow(int[] pixels, DataInput ro) throws IOException {
        for (int x = 0; x < pixels.length; x++) {
            // Scales each sample to 0..255 by multiplying before dividing: with maxValue 1023, a
            // sample of 512 gives 130560 / 1023 = 127. A maxValue of 0 makes the division throw
            // ArithmeticException.
            int r = PpmHeaderReader.readInt(ro) * 255 / maxValue;
            int g = PpmHeaderReader.readInt(ro) * 255 / maxValue;
            int b = PpmHeaderReader.readInt(ro) * 255 / maxValue;
            pixels[x] = 0xFF000000 | r << 16 | g << 8 | b;
        }
    }
    
    public void readRow(int[] pixels, int channelToRead, DataInput ro) throws IOException {

        // All three samples are read for every pixel so the stream stays aligned, but only the
        // chosen one is copied into R, G and B. Samples keep just their low 8 bits and are not
        // scaled, so 300 becomes 44.
        switch (channelToRead) {
            case 0:
                for (int x = 0; x < pixels.length; x++) {
                    int r = PpmHeaderReader.readInt(ro) & 0xFF;
                    int g = PpmHeaderReader.readInt(ro) & 0xFF;
                    int b = PpmHeaderReader.readInt(ro) & 0xFF;
                    pixels[x] = 0xFF000000 | r << 16 | r << 8 | r;
                }
                break;
            case 1:
                for (int x = 0; x < pixels.length; x++) {
                    int r = PpmHeaderReader.readInt(ro) & 0xFF;
                    int g = PpmHeaderReader.readInt(ro) & 0xFF;
                    int b = PpmHeaderReader.readInt(ro) & 0xFF;
                    pixels[x] = 0xFF000000 | g << 16 | g << 8 | g;
                }
                break;
            case 2:
                for (int x = 0; x < pixels.length; x++) {
                    int r = PpmHeaderReader.readInt(ro) & 0xFF;
                    int g = PpmHeaderReader.readInt(ro) & 0xFF;
                    int b = PpmHeaderReader.readInt(ro) & 0xFF;
                    pixels[x] = 0xFF000000 | b << 16 | b << 8 | b;
                }
                break;
            default:
                // Any channel other than 0, 1 or 2 fails before any sample is read, and the bad
                // index is appended to the message.
                throw new IOException(strings + channelToRead);
        }
    }

    public void readRow(byte[] pixels, int width, DataInput ro) throws IOException {
    	// Output holds three bytes per pixel in R, G, B order, so pixels needs at least 3 * width
    	// entries.
    	int p = 0;
        for (int x = 0; x < width; x++) {
            int r = PpmHeaderReader.readInt(ro) & 0xFF;
            int g = PpmHeaderReader.readInt(ro) & 0xFF;
            int b = PpmHeaderReader.readInt(ro) & 0xFF;
            pixels[p++] = (byte)r;
            pixels[p++] = (byte)g;
            pixels[p++] = (byte)b;
        }
    }
    
    
    private static String strings;
	static {
        // Decode the XOR-encoded message
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 54;
					break;
				case 1:
					key = 47;
					break;
				case 2:
					key = 114;
					break;
				case 3:
					key = 28;
					break;
				default:
					key = 127;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
        strings = new String(chars).intern();
    }

}
