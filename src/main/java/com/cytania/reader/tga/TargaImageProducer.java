/*
 * Decodes Targa pixel data into ARGB rows and hands each row to setPixels, inherited from
 * ImageProducerAdapter. loadImage reads the header held by the TargaReader to choose color-mapped
 * or true-color decoding and raw or RLE input, then reads one row of bytes at a time, converts it
 * to ARGB ints and stores it at the row index given by the origin bit. The colorMapped,
 * rleCompressed and bytesPerPixel fields are set only by loadImage, so they hold meaningful values
 * only after it has run.
 */
package com.cytania.reader.tga;

import com.cytania.reader.ImageProducerAdapter;
import com.cytania.uio.io.BitInputStream;
import com.cytania.uio.io.IOutils;
import com.cytania.uio.io.RandomAccessInputStream;
import com.cytania.uio.io.TargaRLEInputStream;

import java.awt.image.ColorModel;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Little stupid image producer that uses straight forward approach to fill pixels.
 */
class TargaImageProducer extends ImageProducerAdapter {
    TargaReader reader;

    boolean colorMapped;
    boolean rleCompressed;

    int bytesPerPixel;

    /**
     * Passes the first image info from the reader's file info to the adapter.
     */
    public TargaImageProducer(TargaReader reader) throws IOException {
        super(reader.getFileInfo().getImageInfo(0));
        this.reader = reader;
    }

    /**
     * Uses the reader's imageSize when it is set and the header width otherwise; getHeight follows
     * the same rule.
     */
    public int getWidth() {
        return reader.imageSize != null ? reader.imageSize.width : reader.header.width;
    }

    public int getHeight() {
        return reader.imageSize != null ? reader.imageSize.height : reader.header.height;
    }

    protected void loadImage() throws IOException {
        long offset = reader.header.imageDataOffset;
        // The fall-through is deliberate: type 1 sets colorMapped and then breaks like type 2, and
        // type 9 sets colorMapped and then also sets rleCompressed like type 10. Any other code,
        // such as 3, throws with the code appended to the message.
        switch (reader.header.dataTypeCode) {
            case 1:
                colorMapped = true;
            case 2:
                break;
            case 9:
                colorMapped = true;
            case 10:
                rleCompressed = true;
                break;
            default:
                throw new IllegalArgumentException(unsupportedTypeMessage + reader.header.dataTypeCode);
        }

        // A color-mapped pixel is a one-byte palette index. Otherwise the size comes from the bit
        // depth, so 24 bits gives 3 bytes and a 100-pixel row needs 300 bytes.
        bytesPerPixel = colorMapped ? 1 : (reader.header.bitsPerPixel / 8);
        byte[] bits = new byte[bytesPerPixel * reader.header.width];
        int[] pixels = new int[reader.header.width];

        int w = reader.header.width;
        int h = reader.header.height;
        // Bit 0x20 of the descriptor marks a top-left origin. Without it, rows are stored
        // bottom-up, so with h = 4 the first row read goes to y = 3.
        boolean topDown = (reader.header.imageDescriptor & 0x20) != 0;

        reader.getInput().createInputStream(offset);
        InputStream is;
        // Types 9 and 10 read through TargaRLEInputStream, which is given the pixel size. The
        // other types read raw bytes starting at the image data offset.
        if (rleCompressed) {
            is = new TargaRLEInputStream(new RandomAccessInputStream(reader.getInput(), offset), bytesPerPixel);
        } else {
            is = new RandomAccessInputStream(reader.getInput(), offset);
        }

        if (colorMapped) {
            for (int y = 0; y < h;) {
                // The row buffer is cleared before each read so that no bytes from the previous
                // row stay in it.
                for (int i = 0; i < bits.length; i++) {
                    bits[i] = 0;
                }
                IOutils.readFully(is, bits);
                // With ignoreAlpha set, alpha is forced to 0xFF. Otherwise the palette color is
                // used exactly as returned.
                if (reader.ignoreAlpha) {
                    for (int i = 0; i < pixels.length; i++) {
                        pixels[i] = 255 << 24 | reader.palette.getColor(bits[i]);
                    }
                    setPixels(0, topDown ? y : h - y - 1, w, 1, ColorModel.getRGBdefault(), pixels, 0, w);
                    y++;
                    continue;
                }

                for (int i = 0; i < pixels.length; i++) {
                    pixels[i] = reader.palette.getColor(bits[i]);
                }
                setPixels(0, topDown ? y : h - y - 1, w, 1, ColorModel.getRGBdefault(), pixels, 0, w);
                y++;
                continue;
            }
        } else {
            for (int y = 0; y < h;) {
                for (int i = 0; i < bits.length; i++) {
                    bits[i] = 0;
                }
                IOutils.readFully(is, bits);

                int count = 0;
                int bpp = reader.header.bitsPerPixel;
                switch (bpp) {
                    case 16: {
                        // 5 bits per component, 1 bit reserved (alfa)
                        // stored little-endian: swap to ARRRRRGG GGGBBBBB
                        for (int i = 0; i < bits.length; i += 2) {
                            byte low = bits[i];
                            bits[i] = bits[i + 1];
                            bits[i + 1] = low;
                        }

                        // After the swap, fields are read in the order alpha, red, green, blue.
                        // For example, stored bytes 0x1F 0x7C become 0x7C 0x1F, which gives alpha
                        // 0, red 31, green 0 and blue 31. Shifting each by 3 then gives red 248
                        // and blue 248.
                        BitInputStream bits16 = new BitInputStream(new ByteArrayInputStream(bits));


                        if (reader.ignoreAlpha) {
                            for (int i = 0; i < pixels.length; i++) {
                                // The alpha bit is still consumed so the following reads stay
                                // aligned on the 16-bit pixel.
                                bits16.read(1);
                                int r = bits16.read(5);
                                int g = bits16.read(5);
                                int b = bits16.read(5);
                                r = r << 3 & 0xFF;
                                g = g << 3 & 0xFF;
                                b = b << 3 & 0xFF;
                                pixels[i] = 0xFF << 24 | (r) << 16 | (g) << 8 | b;
                            }
                        } else {
                            for (int i = 0; i < pixels.length; i++) {
                                int alpha = bits16.read(1);
                                int r = bits16.read(5);
                                int g = bits16.read(5);
                                int b = bits16.read(5);
                                r = r << 3 & 0xFF;
                                g = g << 3 & 0xFF;
                                b = b << 3 & 0xFF;
                                // A set alpha bit gives 0xFF and a clear one gives 0, so a pixel
                                // with a clear bit is fully transparent.
                                pixels[i] = 0xFF * (alpha & 1) << 24 | (r) << 16 | (g) << 8 | b;
                            }
                        }
                        bits16.close();
                        break;
                    }
                    case 24: {
                        // Bytes are stored in the order blue, green, red, and alpha is always
                        // opaque.
                        for (int i = 0; i < pixels.length; i++) {
                            int b = bits[count++] & 0xFF;
                            int g = bits[count++] & 0xFF;
                            int r = bits[count++] & 0xFF;
                            pixels[i] = 0xFF << 24 | r << 16 | g << 8 | b;
                        }
                        break;
                    }
                    case 32: {
                        if (reader.ignoreAlpha) {
                            for (int i = 0; i < pixels.length; i++) {
                                int b = bits[count++] & 0xFF;
                                int g = bits[count++] & 0xFF;
                                int r = bits[count++] & 0xFF;
                                // The alpha byte is read even though it is unused here, so that
                                // count advances by four for each pixel.
                                int a = bits[count++] & 0xFF;
                                pixels[i] = 0xFF << 24 | r << 16 | g << 8 | b;
                            }
                        } else {
                            for (int i = 0; i < pixels.length; i++) {
                                int b = bits[count++] & 0xFF;
                                int g = bits[count++] & 0xFF;
                                int r = bits[count++] & 0xFF;
                                int a = bits[count++] & 0xFF;
                                pixels[i] = a << 24 | r << 16 | g << 8 | b;
                            }
                        }
                        break;
                    }
                }
                // rows are stored bottom-up unless the origin is top-left
                setPixels(0, topDown ? y : h - y - 1, w, 1, ColorModel.getRGBdefault(), pixels, 0, w);
                y++;
                continue;
            }
        }
    }
    /**
     * Prefix for the exception thrown on an unsupported data type code; it is set once in the
     * static block.
     */
    private static String unsupportedTypeMessage;
    static {
        unsupportedTypeMessage = decode("");
    }

    /**
     * XORs each character with one of five keys, chosen by its index modulo 5, and interns the
     * result.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 37;
                    break;
                case 1:
                    k = 96;
                    break;
                case 2:
                    k = 105;
                    break;
                case 3:
                    k = 91;
                    break;
                default:
                    k = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ k);
        }
        return new String(chars).intern();
    }

}
