package com.cytania.reader.ps6;

import com.cytania.reader.ImageProducerAdapter;
import com.cytania.uio.RandomAccessInput;

import java.awt.image.ColorModel;
import java.io.IOException;

/**
 * Produces the composite image stored without compression: all rows of the
 * first channel, then all rows of the next one.
 * With a bank, only that channel is produced, as grey.
 */
class MergedImageProducer extends ImageProducerAdapter {
    RandomAccessInput input;
    PixelConverter converter;
    int imageWidth;
    int imageHeight;
    int bytesPerRow;
    /**
     * start of the image data, after the compression field
     */
    long dataStart;
    /**
     * file channels that are read, in plane order
     */
    int[] channels;
    Object[] channelRows;
    int[] rowPixels;

    MergedImageProducer(PSDReader reader) throws IOException {
        // A bank of -1 reads the colour channels of the mode.
        this(reader, -1);
    }

    MergedImageProducer(PSDReader reader, int bank) throws IOException {
        // The composite is the last image of the file info.
        super(reader.getFileInfo().getImageInfo(reader.getImageCount() - 1));
        PSDFileHeader header = reader.fileHeader;
        imageWidth = header.getWidth();
        imageHeight = header.getHeight();
        roi = reader.regionsOfInterest[reader.getImageCount() - 1];
        input = reader.getInput();
        // Skips the 2-byte compression field.
        dataStart = reader.dataOffset + 2;
        // Rounded up to whole bytes: width 10 is 2 bytes at depth 1 and 20 at depth 16.
        bytesPerRow = (imageWidth * header.getDepth() + 7) / 8;
        int mode = header.getMode();
        if (bank >= 0) {
            // The single bank is converted as grayscale.
            mode = 1;
            channels = new int[]{bank};
        } else {
            // RGB and Lab read 3 channels, CMYK 4 and every other mode 1; later channels are not
            // read.
            channels = new int[mode == 3 || mode == 9 ? 3 : mode == 4 ? 4 : 1];
            for (int i = 0; i < channels.length; i++) {
                channels[i] = i;
            }
        }
        converter = PixelConverterFactory.createPixelConverter(mode, header.getDepth(), reader.colorModeData.data);
        channelRows = new Object[channels.length];
        for (int i = 0; i < channelRows.length; i++) {
            channelRows[i] = new byte[bytesPerRow];
        }
        rowPixels = new int[imageWidth];
    }

    /**
     * Reads row y of each channel into channelRows.
     */
    void readRow(int y) throws IOException {
        for (int c = 0; c < channels.length; c++) {
            // The long cast keeps channel × height × bytesPerRow from overflowing an int: channel
            // 2, row 5, 1000 rows, 300 bytes per row is 2005 × 300 bytes past dataStart.
            input.seek(dataStart + ((long) channels[c] * imageHeight + y) * bytesPerRow);
            input.readFully((byte[]) channelRows[c]);
        }
    }

    public int getWidth() {
        return imageWidth;
    }

    public int getHeight() {
        return imageHeight;
    }

    protected void loadImage() throws IOException {
        int top = roi == null ? 0 : roi.y;
        int bottom = roi == null ? imageHeight : roi.y + roi.height;
        int left = roi == null ? 0 : roi.x;
        int w = roi == null ? imageWidth : roi.width;
        for (int y = top; y < bottom; y++) {
            readRow(y);
            // Whole rows are converted; only columns left to left + w are then passed, at x 0.
            converter.convert(rowPixels, 0, channelRows, imageWidth);
            setPixels(0, y, w, 1, ColorModel.getRGBdefault(), rowPixels, left, imageWidth);
        }
    }
}
