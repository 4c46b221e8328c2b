package com.cytania.reader.pro.decoder;

import com.cytania.java.Rectangle;
import com.cytania.reader.ImageReader;
import com.cytania.reader.pro.DecoderTileI;

import java.io.IOException;

/**
 * Hands every call to a decoder that the subclass creates when it is first needed.
 */
public abstract class ProxyDecoder extends ImageDecoder {
    private ImageDecoder decoder;

    public ProxyDecoder(ImageReader reader, int index, Rectangle roi) throws IOException {
        super(reader, index, roi);
    }

    protected abstract ImageDecoder createDecoder() throws IOException;

    ImageDecoder getDecoder() throws IOException {
        if (decoder == null) {
            // Created on first use rather than in the constructor.
            decoder = createDecoder();
        }
        return decoder;
    }

    public int getTileWidth() {
        // Reports one-row tiles of the full image or region width, whatever the created decoder
        // uses.
        return getImageWidth();
    }

    public int getTileHeight() {
        return 1;
    }

    public DecoderTileI getTile(int tileX, int tileY) throws IOException {
        return getDecoder().getTile(tileX, tileY);
    }

    public void clean() {
        // Before first use there is nothing to clean.
        if (decoder != null) {
            decoder.clean();
        }
    }

    protected int getRowLength(int w, int bitsPerPixel) {
        // 10 pixels of 12 bits give (120 + 7) / 8 = 15 bytes.
        return (w * bitsPerPixel + 7) / 8;
    }
}
