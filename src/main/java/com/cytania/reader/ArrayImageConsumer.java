package com.cytania.reader;

import com.cytania.java.CMWrapper;
import com.cytania.reader.pro.TileProcessor;
import com.cytania.uio.io.BitInputStream;
import com.cytania.uio.io.BitOutputStream;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Collects the pixels of a producer in one array: byte[] or int[] as produced (transform 0),
 * int[] ARGB (transform 1) or byte[] grey (transform 2).
 */
public class ArrayImageConsumer implements ImageConsumer {
    byte[] barray;
    int[] iarray;
    int length;
    int width;
    int height;
    int transform;
    ColorModel colorModel;
    boolean loaded;

    /**
     * @param asInt true: int[] ARGB, false: as produced
     */
    public ArrayImageConsumer(boolean asInt) {
        this(asInt ? 1 : 0);
    }

    /**
     * @param transform 0 as produced, 1 int[] ARGB, 2 byte[] grey
     */
    public ArrayImageConsumer(int transform) {
        this.transform = transform;
    }

    public void setDimensions(int width, int height) {
        this.width = width;
        this.height = height;
        // Pixel count; past Integer.MAX_VALUE the product wraps around.
        length = width * height;
    }

    public void setProperties(Hashtable props) {
    }

    public void setColorModel(ColorModel model) {
        colorModel = model;
    }

    public void setHints(int hints) {
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {
        // The model of each call replaces the earlier one, so getColorModel gives the model of the
        // last pixels delivered.
        colorModel = model;
        // Any transform other than 0 or 1 takes the grey branch.
        if (transform == 0) {
            ImageRowStorer.storeIndexedBytesScanline(this, pixels, off, scansize, x, y, w, h);
        } else if (transform == 1) {
            ImageRowStorer.storeIndexedInts(this, pixels, off, scansize, y, w, h, new CMWrapper(model));
        } else {
            ImageRowStorer.storeIndexedBytes(this, pixels, off, scansize, y, w, h, new CMWrapper(model));
        }
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
        colorModel = model;
        if (transform == 0) {
            ImageRowStorer.copyIntRows(this, pixels, off, scansize, x, y, w, h);
        } else if (transform == 1) {
            ImageRowStorer.storeRgbAsInts(this, pixels, off, scansize, x, y, w, h, new CMWrapper(model));
        } else {
            ImageRowStorer.storeRgbAsBytes(this, pixels, off, scansize, x, y, w, h, new CMWrapper(model));
        }
    }

    public void imageComplete(int status) {
        // Only a complete image counts; IMAGEERROR or IMAGEABORTED leave loaded false, so getArray
        // throws.
        if (status == STATICIMAGEDONE || status == SINGLEFRAMEDONE) {
            loaded = true;
        }
    }

    /**
     * @return bytes per row of the byte array kept as produced
     */
    int getScanline() {
        // Bits rounded up to whole bytes: 10 pixels of 4 bits give (40 + 7) / 8 = 5 bytes. Needs a
        // colour model, or it throws NullPointerException.
        return (width * colorModel.getPixelSize() + 7) / 8;
    }

    /**
     * @return grey value of the colour (luma, rounded)
     */
    byte rgbToByte(int r, int g, int b) {
        // The cast keeps the low 8 bits, so grey values 128..255 become negative Java bytes; mask
        // with 0xFF to read them.
        return (byte) (r * TileProcessor.C_RED + g * TileProcessor.C_GREEN + b * TileProcessor.C_BLUE + 0.5f);
    }

    /**
     * @return the next pixel of the stream, -1 at its end
     */
    static int readPixel(BitInputStream in) {
        try {
            return in.read();
        } catch (IOException e) {
            // A read error gives -1, the same value as the end of the stream.
            return -1;
        }
    }

    /**
     * Copies count pixels, then writes out the last partial byte.
     */
    static void copyPixels(BitOutputStream out, BitInputStream in, int count) {
        try {
            for (int i = 0; i < count; i++) {
                out.write(in.read());
            }
            out.flush();
        } catch (IOException e) {
            // The IOException becomes an unchecked exception carrying only its message; the cause
            // is not kept.
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * @return byte[] or int[] with the pixels
     * @throws IllegalStateException if the image is not complete
     */
    public Object getArray() {
        if (!loaded) {
            throw new IllegalStateException();
        }
        // byte[] is preferred when both exist; null if no pixels arrived before completion.
        return barray != null ? barray : iarray;
    }

    public ColorModel getColorModel() {
        return colorModel;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
