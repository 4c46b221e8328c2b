package com.cytania.reader.pro;

import com.cytania.reader.ColorInfo;
import com.cytania.uio.ByteArray;
import com.cytania.uio.ByteArrayIO;

/**
 * A tile of decoded samples: data[0] holds its rows one after the other, each row starting on a byte, the samples
 * of a pixel packed together as colorInfo gives their bits.
 */
public class TileInfo implements DecoderTileI {
    public ColorInfo colorInfo;
    public int width;
    public int height;
    public byte[][] data;

    public TileInfo(ColorInfo colorInfo, int width, int height, byte[][] data) {
        this.colorInfo = colorInfo;
        this.width = width;
        this.height = height;
        this.data = data;
    }

    /**
     * @return the data positioned at the first sample of the pixel
     */
    private ByteArray seek(int x, int y) {
        int bpp = colorInfo.getBitsPerPixel();
        // Rows are padded to whole bytes. Width 3 at 4 bits gives 2-byte rows, so pixel (1, 2)
        // starts at bit 2 * 16 + 4 = 36.
        int bit = y * ((width * bpp + 7) / 8) * 8 + x * bpp;
        // A new cursor on each call, so calls never share a position.
        ByteArray a = new ByteArray(data[0]);
        ByteArrayIO.seek(a, bit / 8, bit % 8);
        return a;
    }

    public int[] getPixel(int x, int y, int[] pixel) {
        int n = colorInfo.getSamplesPerPixel();
        if (pixel == null) {
            pixel = new int[n];
        }
        ByteArray a = seek(x, y);
        for (int i = 0; i < n; i++) {
            pixel[i] = ByteArrayIO.read(a, colorInfo.getBitsPerSample(i));
        }
        return pixel;
    }

    public void setPixel(int x, int y, int[] pixel) {
        ByteArray a = seek(x, y);
        for (int i = 0, n = colorInfo.getSamplesPerPixel(); i < n; i++) {
            // Writes in the same order and widths as getPixel reads; pixel needs
            // getSamplesPerPixel entries.
            ByteArrayIO.write(a, pixel[i], colorInfo.getBitsPerSample(i));
        }
    }
}
