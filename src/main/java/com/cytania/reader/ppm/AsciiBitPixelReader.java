/*
 * Parses one row of a plain-text bitmap, taking one '0' or '1' character per pixel and turning it
 * into either an opaque ARGB int or a single gray byte; any other character ends the read with an
 * IOException.
 */
package com.cytania.reader.ppm;

import java.io.DataInput;
import java.io.IOException;

class AsciiBitPixelReader implements PixelReader {

    public void readRow(int[] pixels, DataInput ro) throws IOException {
        for (int x = 0; x < pixels.length; x++) {
            // The int variant fills the whole array and ignores any width argument, so the caller
            // must size the array to the row width.
            char ch = PpmHeaderReader.skipWhitespace(ro);
            if (ch == '1') {
                // Ascii:
                //   0 = white,
                //   1 = black
                pixels[x] = 0xFF000000;
            } else if (ch == '0') {
                pixels[x] = 0xFFFFFFFF;
            } else {
                throw new IOException(strings);
            }
        }
    }

    public void readRow(int[] pixels, int width, DataInput ro) throws IOException {
        readRow(pixels, ro);
    }

    public void readRow(byte[] pixels, int width, DataInput ro) throws IOException {
        for (int x = 0; x < width; x++) {
            char ch = PpmHeaderReader.readCharSkipComments(ro);
            if (ch == '1') {
                // Ascii:
                //   0 = white,
                //   1 = black
                pixels[x] = 0;
            } else if (ch == '0') {
                // Gray bytes mirror the ARGB case: '1' gives 0 and '0' gives 255, which is stored
                // as the signed byte -1.
                pixels[x] = (byte) 255;
            } else {
                throw new IOException(strings);
            }
        }    	
    }
    
	/**
	 * Message for both IOExceptions, built once at class load by XOR-ing each char with one of
	 * five keys chosen by its index modulo 5.
	 */
	private static String strings;
	static {
        // Decode the XOR-encoded message
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 14;
					break;
				case 1:
					key = 74;
					break;
				case 2:
					key = 59;
					break;
				case 3:
					key = 24;
					break;
				default:
					key = 33;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
        strings = new String(chars).intern();
    }

}
