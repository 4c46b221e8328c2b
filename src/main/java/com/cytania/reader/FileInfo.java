package com.cytania.reader;

import java.io.IOException;

/**
 * Describes the images of a file, as its reader sees them.
 */
public class FileInfo {
    ImageReader reader;

    public FileInfo(ImageReader reader) {
        this.reader = reader;
    }

    public ImageInfo getImageInfo(int imageIndex) throws IOException {
        LayerInfo[] layers = new LayerInfo[reader.getChannelCount(imageIndex)];
        for (int i = 0; i < layers.length; i++) {
            // Every layer gets the full image size, asked again for each channel.
            layers[i] = new LayerInfo(reader.getWidth(imageIndex), reader.getHeight(imageIndex));
        }
        return new ImageInfo(reader.getColorInfo(imageIndex), layers);
    }
}
