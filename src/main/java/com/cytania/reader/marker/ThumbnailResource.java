package com.cytania.reader.marker;

import com.cytania.reader.ImageReader;
import com.cytania.reader.jpeg.JpegReader;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Thumbnail image resource (1033, 1036): a 28-byte header (format, width, height,
 * row bytes, total size, compressed size, bits per pixel, planes), then JFIF data.
 */
public class ThumbnailResource {
    static final int HEADER_LENGTH = 28;

    byte[] jfif;

    public ThumbnailResource(InputStream in, int length) throws IOException {
        DataInputStream dis = new DataInputStream(in);
        // The header fields are passed over unread.
        dis.skipBytes(HEADER_LENGTH);
        // The JFIF data is the rest of the resource, so length must be at least 28.
        jfif = new byte[length - HEADER_LENGTH];
        dis.readFully(jfif);
    }

    public ImageReader getImageReader() throws IOException {
        return new JpegReader(jfif);
    }

    public Image getThumbnail() throws IOException {
        // The image comes from the reader's producer 0.
        return Toolkit.getDefaultToolkit().createImage(getImageReader().getProducer(0));
    }
}
