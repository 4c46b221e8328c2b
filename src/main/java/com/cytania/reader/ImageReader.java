package com.cytania.reader;

import com.cytania.java.Rectangle;
import com.cytania.reader.tiff.Rational;
import com.cytania.uio.RandomAccessInput;

import java.awt.image.ImageProducer;
import java.io.IOException;

/**
 * Reads the images of one file.
 */
public interface ImageReader {

    int getImageCount();

    /**
     * AbstractImageReader's version returns null when the image cannot be read.
     */
    ImageProducer getProducer(int imageIndex);

    Object getAsArray(int imageIndex, boolean asIntArray);

    RandomAccessInput getInput();

    int getWidth(int imageIndex);

    int getHeight(int imageIndex);

    /**
     * This Rectangle is com.cytania.java.Rectangle, not the java.awt one that ImageProcOptions
     * holds.
     */
    void setROI(int imageIndex, Rectangle roi);

    Rectangle getROI(int imageIndex);

    int getChannelCount(int imageIndex);

    int getAvailableChannels(int imageIndex);

    int getOriginalChannels(int imageIndex);

    int getPixelSize(int imageIndex);

    Rational getXResolution(int imageIndex);

    Rational getYResolution(int imageIndex);

    String getResolutionUnit(int imageIndex);

    /**
     * The only method here that declares IOException.
     */
    ColorInfo getColorInfo(int imageIndex) throws IOException;

    int getSamplesPerPixel(int imageIndex);

    int[] getBitsPerSample(int imageIndex);
}
