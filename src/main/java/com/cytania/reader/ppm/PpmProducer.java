package com.cytania.reader.ppm;

import com.cytania.reader.ImageProducerAdapter;
import com.cytania.uio.RandomAccessInput;

import java.awt.image.ColorModel;
import java.io.IOException;

/**
 * Produces the rows of a PBM/PGM/PPM image as ARGB pixels.
 */
class PpmProducer extends ImageProducerAdapter {
    PPMReader reader;

    PpmProducer(PPMReader reader) throws IOException {
        super(reader.getFileInfo().getImageInfo(0));
        this.reader = reader;
        // Pixels are produced as ARGB ints.
        sourceColorModel = ColorModel.getRGBdefault();
    }

    public int getWidth() {
        return reader.getWidth(0);
    }

    public int getHeight() {
        return reader.getHeight(0);
    }

    protected void loadImage() throws IOException {
        RandomAccessInput ro = reader.getInput();
        // Rows are read in order from the start of the pixel data.
        ro.seek(reader.getDataStart());
        PixelReader pixelReader = reader.getPixelReader();
        int width = getWidth();
        int[] row = new int[width];
        for (int y = 0; y < getHeight(); y++) {
            // Every row is read, including rows outside the region, because the input is read
            // sequentially.
            pixelReader.readRow(row, ro);
            if (roi == null) {
                setPixels(0, y, width, 1, ColorModel.getRGBdefault(), row, 0, width);
            } else {
                // Hands over roi.width pixels starting at column roi.x, placed at x 0 with
                // scansize roi.width.
                setPixels(0, y, roi.width, 1, ColorModel.getRGBdefault(), row, roi.x, roi.width);
            }
        }
    }
}
