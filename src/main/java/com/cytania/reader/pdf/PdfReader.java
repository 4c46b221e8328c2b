/*
 * Reads a file's tail to locate its cross-reference data and exposes an image-reader interface
 * over an array of per-image readers. The constructor reads the last 50 bytes and lets
 * PdfFileTrailer find the start offset. It then hands a new CrossReferenceTable and that offset to
 * TrailerDictionary. Every per-image method delegates to images[imageIndex] with index 0, treating
 * each element as a single-image reader.
 */
package com.cytania.reader.pdf;

import com.cytania.java.Rectangle;
import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.ColorInfo;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.ImageReader;
import com.cytania.reader.tiff.Rational;
import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.UIOStreamBuilder;

import java.io.File;
import java.io.IOException;

public class PdfReader extends AbstractImageReader {
    CrossReferenceTable crossReferenceTable;
    ImageReader[] images;
    private static String labels[];

    public PdfReader(File file) throws IOException {
        this(new UIOStreamBuilder(file).create());
    }

    public PdfReader(RandomAccessInput ro) throws IOException {
        this.ro = ro;
        long len = this.ro.length();
        // The footer window is fixed at 50 bytes, so the start marker and its offset must lie
        // within the final 50 bytes for PdfFileTrailer to find them.
        this.ro.seek(len - 50);
        byte footer[] = new byte[50];
        this.ro.readFully(footer);
        PdfFileTrailer fileTrailer = new PdfFileTrailer(footer);
        crossReferenceTable = new CrossReferenceTable();
        // The TrailerDictionary instance is not stored; the reader keeps only the table passed to
        // it.
        new TrailerDictionary(crossReferenceTable, ro, fileTrailer.getStart());
    }

    public int getImageCount() {
        // With no images array the count is 0, so checkIndex rejects every index.
        return images != null ? images.length : 0;
    }

    public ImageProducerAdapter getProducer0(int imageIndex) throws IOException {
        checkIndex(imageIndex);
        // The cast requires each element to be an AbstractImageReader, or a ClassCastException
        // results.
        return ((AbstractImageReader) images[imageIndex]).getProducer0(0);
    }

    private void checkIndex(int imageIndex) {
        // Only the upper bound is checked; a negative index passes and fails at the array access
        // instead.
        if (imageIndex >= getImageCount()) {
            throw new IllegalArgumentException(labels[1] + imageIndex);
        }
    }


    public ImageProducerAdapter getProducer0(int imageIndex, int channel) throws IOException {
        checkIndex(imageIndex);
        return ((AbstractImageReader) images[imageIndex]).getProducer0(0, channel);
    }

    public int getWidth(int imageIndex) {
        checkIndex(imageIndex);
        return images[imageIndex].getWidth(0);
    }

    public int getHeight(int imageIndex) {
        checkIndex(imageIndex);
        return images[imageIndex].getHeight(0);
    }

    public void setROI(int imageIndex, Rectangle r) {
        checkIndex(imageIndex);
        images[imageIndex].setROI(0, r);
    }

    public Rectangle getROI(int imageIndex) {
        checkIndex(imageIndex);
        return images[imageIndex].getROI(0);
    }

    public int getChannelCount(int imageIndex) {
        checkIndex(imageIndex);
        return images[imageIndex].getChannelCount(0);
    }

    public int getAvailableChannels(int imageIndex) {
        checkIndex(imageIndex);
        return images[imageIndex].getAvailableChannels(0);
    }

    public int getOriginalChannels(int imageIndex) {
        checkIndex(imageIndex);
        return images[imageIndex].getOriginalChannels(0);
    }

    public int getPixelSize(int imageIndex) {
        checkIndex(imageIndex);
        return images[imageIndex].getPixelSize(0);
    }

    /**
     * Resolution is not reported: both getters return null, and getResolutionUnit returns
     * labels[0] for any index.
     */
    public Rational getXResolution(int imageIndex) {
        return null;
    }

    public Rational getYResolution(int imageIndex) {
        return null;
    }

    public String getResolutionUnit(int imageIndex) {
        return labels[0];
    }

    public ColorInfo getColorInfo(int imageIndex) throws IOException {
        // These three getters skip checkIndex, so a bad index raises the array's own exception
        // instead of IllegalArgumentException.
        return images[imageIndex].getColorInfo(0);
    }

    public int getSamplesPerPixel(int imageIndex) {
        return images[imageIndex].getSamplesPerPixel(0);
    }

    public int[] getBitsPerSample(int imageIndex) {
        return images[imageIndex].getBitsPerSample(0);
    }

    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int k = 0; k < encoded.length; k++) {
            char[] chars = encoded[k].toCharArray();
            int i = 0;
            if (chars.length > 0) do {
                chars[i] ^= (i % 5 == 0) ? 104 : (i % 5 == 1) ? 95 : (i % 5 == 2) ? 101 : (i % 5 == 3) ? 119 : 84;
                i++;
            } while (i < chars.length);
            decoded[k] = new String(chars).intern();
        }
        labels = decoded;
    }
}
