package com.cytania.reader.raw.mrw;

import com.cytania.uio.RandomAccessInput;
import com.cytania.util.Vector;

import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.EOFException;
import java.io.IOException;

/**
 * Produces the Bayer mosaic of an MRW file as int pixels, each a 12-bit sample times the white-balance gain
 * of its colour (relative to green), with red at (0, 0) as BilinearBayerFilter wants: for the GBRG pattern the
 * rows are swapped in pairs. The colour model shows the samples as grey.
 */
class BayerImageProducer implements ImageProducer {
    static final ColorModel GREY_12 = new DirectColorModel(12, 0xfff, 0xfff, 0xfff);

    RandomAccessInput ro;
    PRDBlock prd;
    long dataOffset;
    int rowLength;
    float[] gains = new float[4];
    Vector consumers = new Vector();

    BayerImageProducer(MRWReader reader) throws IOException {
        ro = reader.getInput();
        prd = reader.prdBlock;
        dataOffset = reader.dataOffset;
        rowLength = (prd.width * prd.dataSize + 7) / 8;
        if (dataOffset + (long) rowLength * prd.height > ro.length()) {
            throw new EOFException();
        }
        // R, G (red rows), G (blue rows), B
        float[] wb = reader.wbgBlock.wbCoefficients;
        for (int i = 0; i < gains.length; i++) {
            gains[i] = wb[i] / wb[1];
        }
    }

    public void addConsumer(ImageConsumer ic) {
        if (!consumers.contains(ic)) {
            consumers.add(ic);
        }
    }

    public boolean isConsumer(ImageConsumer ic) {
        return consumers.contains(ic);
    }

    public void removeConsumer(ImageConsumer ic) {
        consumers.remove(ic);
    }

    public void requestTopDownLeftRightResend(ImageConsumer ic) {
        startProduction(ic);
    }

    public void startProduction(ImageConsumer ic) {
        addConsumer(ic);
        int w = prd.width;
        int h = prd.height;
        for (int i = 0; i < consumers.size(); i++) {
            ImageConsumer c = (ImageConsumer) consumers.elementAt(i);
            c.setDimensions(w, h);
            c.setColorModel(GREY_12);
            c.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME);
        }
        int status = ImageConsumer.STATICIMAGEDONE;
        try {
            int ry = prd.pattern == 4 ? 1 : 0;
            byte[] buf = new byte[rowLength];
            int[] row = new int[w];
            for (int y = 0; y < h; y++) {
                int sy = (y ^ ry) < h ? y ^ ry : y;
                ro.seek(dataOffset + (long) sy * rowLength);
                ro.readFully(buf);
                for (int x = 0; x < w; x++) {
                    int v;
                    if (prd.dataSize == 16) {
                        v = (buf[2 * x] & 0xff) << 8 | buf[2 * x + 1] & 0xff;
                    } else {
                        // two samples in three bytes
                        int b = x * 3 / 2;
                        v = (x & 1) == 0 ? (buf[b] & 0xff) << 4 | (buf[b + 1] & 0xff) >> 4 : (buf[b] & 0x0f) << 8 | buf[b + 1] & 0xff;
                    }
                    row[x] = Math.min(4095, (int) (v * gains[(y & 1) * 2 + (x & 1)] + 0.5f));
                }
                for (int i = 0; i < consumers.size(); i++) {
                    ((ImageConsumer) consumers.elementAt(i)).setPixels(0, y, w, 1, GREY_12, row, 0, w);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            status = ImageConsumer.IMAGEERROR;
        }
        for (int i = 0; i < consumers.size(); i++) {
            ((ImageConsumer) consumers.elementAt(i)).imageComplete(status);
        }
        consumers.clear();
    }
}
