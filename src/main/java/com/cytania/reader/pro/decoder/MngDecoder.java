/*
 * Chooses the concrete decoder for one image of an MNG container. createDecoder asks the MNGReader
 * for the sub-reader at the stored index and wraps it in a PngDecoder or a JngDecoder. Both
 * decoders receive this decoder's region of interest unchanged.
 */
package com.cytania.reader.pro.decoder;

import com.cytania.java.Rectangle;
import com.cytania.reader.ImageReader;
import com.cytania.reader.jng.JNGReader;
import com.cytania.reader.mng.MNGReader;
import com.cytania.reader.png.PngReader;

import java.io.IOException;

public class MngDecoder extends ProxyDecoder {

    /**
     * Delegates with a null region of interest.
     */
    public MngDecoder(MNGReader reader, int imageIndex) throws IOException {
        this(reader, imageIndex, null);
    }

    public MngDecoder(MNGReader reader, int imageIndex, Rectangle roi) throws IOException {
        super(reader, imageIndex, roi);
    }

    protected ImageDecoder createDecoder() throws IOException {
        // reader and index come from the base constructor. The cast holds because both
        // constructors accept only an MNGReader.
        ImageReader imageReader = ((MNGReader) reader).getReader(index);
        if (imageReader instanceof PngReader) {
            return new PngDecoder(((PngReader) imageReader), roi);
        } else if (imageReader instanceof JNGReader) {
            return new JngDecoder(((JNGReader) imageReader), roi);
        }
        // Any other sub-reader type, including null (instanceof is false for null), ends in an
        // unchecked RuntimeException rather than an IOException.
        throw new RuntimeException(errorMessage);
    }

    /**
     * Set once by the static initializer below and shared by every instance.
     */
    private static String errorMessage;

    // XOR-decodes the error message
    static {
        char[] chars = "".toCharArray();
        int offset = 0;
        while (offset < chars.length) {
            char c = chars[offset];
            char mask = 0;
            // The mask depends on the character position modulo 5, so the pattern repeats every
            // five characters; for example, position 7 takes the case 2 mask.
            switch (offset % 5) {
                case 0:
                    mask = 32;
                    break;
                case 1:
                    mask = 67;
                    break;
                case 2:
                    mask = 94;
                    break;
                case 3:
                    mask = 18;
                    break;
                default:
                    mask = 6;
            }
            chars[offset] = (char) (c ^ mask);
            offset++;
        }
        errorMessage = new String(chars).intern();
    }
}
