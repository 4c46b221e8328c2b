/*
 * Pairs an AWT raster and its color model with the primitive array behind the raster's samples.
 * Each public constructor sets one of the int, byte or short arrays. Both createClone methods
 * allocate a fresh array of that element type and wrap it in the matching DataBuffer. They then
 * build a WritableRaster on it at this raster's origin, so the clone's array and raster share
 * storage.
 */
package com.cytania.reader.java2d;

import java.awt.Point;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferShort;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

class RasterData {
    Raster raster;
    ColorModel colorModel;
    int[] intData;
    byte[] byteData;
    short[] shortData;

    /**
     * Copies references only, so the new object shares the raster and all three arrays with src
     * rather than owning copies of them.
     */
    protected RasterData(RasterData src) {
        this.raster = src.raster;
        this.colorModel = src.colorModel;
        this.intData = src.intData;
        this.byteData = src.byteData;
        this.shortData = src.shortData;
    }

    public RasterData(Raster raster, ColorModel colorModel, int[] data) {
        this.raster = raster;
        this.colorModel = colorModel;
        intData = data;
    }

    public RasterData(Raster raster, ColorModel colorModel, byte[] data) {
        this.raster = raster;
        this.colorModel = colorModel;
        byteData = data;
    }

    public RasterData(Raster raster, ColorModel colorModel, short[] data) {
        this.raster = raster;
        this.colorModel = colorModel;
        shortData = data;
    }

    private RasterData() {
    }

    /**
     * Builds a clone of the same shape: the new array has this array's length but is not filled
     * from it, so its samples start at zero, and the raster reuses this raster's sample model.
     */
    public RasterData createClone() {
        RasterData clone = new RasterData();
        clone.colorModel = colorModel;

        // The source buffer's size and offset are carried into the new buffer so the reused sample
        // model addresses the same element positions in the new array.
        DataBuffer buffer = raster.getDataBuffer();
        // Checks run int, then byte, then short, so an object with several arrays set is cloned by
        // its int array; with none set the method throws NullPointerException.
        if (intData != null) {
            clone.intData = new int[intData.length];
            buffer = new DataBufferInt(clone.intData, buffer.getSize(), buffer.getOffset());
        } else if (byteData != null) {
            clone.byteData = new byte[byteData.length];
            buffer = new DataBufferByte(clone.byteData, buffer.getSize(), buffer.getOffset());
        } else if (shortData != null) {
            clone.shortData = new short[shortData.length];
            buffer = new DataBufferShort(clone.shortData, buffer.getSize(), buffer.getOffset());
        } else {
            throw new NullPointerException();
        }

        clone.raster = WritableRaster.createWritableRaster(raster.getSampleModel(), buffer,
                new Point(raster.getMinX(), raster.getMinY()));
        return clone;
    }

    /**
     * Creates a clone of the given size backed by a new, zero-filled buffer. The caller
     * has to fill every pixel of the buffer.
     */
    public RasterData createClone(int width, int height) {
        RasterData clone = new RasterData();
        clone.colorModel = colorModel;

        DataBuffer buffer;
        // One element per pixel at offset 0: width 4 and height 3 give a 12-element array of the
        // same type as this object's array.
        int len = width * height;
        if (intData != null) {
            clone.intData = new int[len];
            buffer = new DataBufferInt(clone.intData, len, 0);
        } else if (byteData != null) {
            clone.byteData = new byte[len];
            buffer = new DataBufferByte(clone.byteData, len, 0);
        } else if (shortData != null) {
            clone.shortData = new short[len];
            buffer = new DataBufferShort(clone.shortData, len, 0);
        } else {
            throw new NullPointerException();
        }

        // createCompatibleSampleModel fits the layout to the new width and height, while the
        // origin stays at this raster's minimum x and y.
        clone.raster = WritableRaster.createWritableRaster(raster.getSampleModel().createCompatibleSampleModel(width, height),
                buffer, new Point(raster.getMinX(), raster.getMinY()));
        return clone;
    }
}
