package com.cytania.reader;

import com.cytania.uio.blob.Blob;

/**
 * The samples of one channel of an image.
 */
public class ImageChannel {
    public final int type;
    public final int bits;
    public final int length;
    public final Blob data;
    public final String name;

    /**
     * The Blob is kept as given, not copied, so its contents can still change.
     */
    public ImageChannel(int type, int bits, int length, Blob data, String name) {
        this.type = type;
        this.bits = bits;
        this.length = length;
        this.data = data;
        this.name = name;
    }
}
