package com.cytania.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cytania.java.Dimension;
import com.cytania.java.Rectangle;

import java.awt.image.ImageConsumer;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.IOException;

import org.junit.Test;

/**
 * The producer options on a RawImageReader's producer and the error path.
 */
public class ImageProducerAdapterTest {

    static class Consumer extends ArrayImageConsumer {
        int status = -1;

        Consumer() {
            super(true);
        }

        public void imageComplete(int status) {
            this.status = status;
            super.imageComplete(status);
        }
    }

    /** 4x3 RGB, pixel i = (10 i, 100 + i, 200 + i) */
    static ImageProducerAdapter rgbProducer() {
        byte[] data = new byte[4 * 3 * 3];
        for (int i = 0; i < 12; i++) {
            data[i * 3] = (byte) (i * 10);
            data[i * 3 + 1] = (byte) (100 + i);
            data[i * 3 + 2] = (byte) (200 + i);
        }
        return (ImageProducerAdapter) new RawImageReader(4, 3, data, false, 3).getProducer(0);
    }

    static int[] produce(ImageProducerAdapter p) {
        Consumer c = new Consumer();
        p.startProduction(c);
        assertEquals(ImageConsumer.STATICIMAGEDONE, c.status);
        return (int[]) c.getArray();
    }

    static int rgb(int i) {
        return 0xff000000 | i * 10 << 16 | 100 + i << 8 | 200 + i;
    }

    static int grey(int v) {
        return 0xff000000 | v << 16 | v << 8 | v;
    }

    @Test
    public void roiAndChannel() {
        ImageProducerAdapter p = rgbProducer();
        p.setROI(new Rectangle(1, 1, 2, 2));
        assertArrayEquals(new int[]{rgb(5), rgb(6), rgb(9), rgb(10)}, produce(p));

        p = rgbProducer();
        p.setChannelToRead(1);
        int[] green = produce(p);
        assertEquals(12, green.length);
        assertEquals(grey(107), green[7]);

        p = rgbProducer();
        p.setROI(new Rectangle(1, 1, 2, 2));
        p.setChannelToRead(2);
        assertArrayEquals(new int[]{grey(205), grey(206), grey(209), grey(210)}, produce(p));
    }

    @Test
    public void channelOfIntPixelsAtOffset() {
        FilteredImageProducerAdapter p = new FilteredImageProducerAdapter(
                new ImageInfo(ColorInfo.getARGB(), new LayerInfo[]{new LayerInfo(2, 1)}));
        p.setProducer(new MemoryImageSource(2, 1, new int[]{0, rgb(1), rgb(2)}, 1, 2));
        p.setChannelToRead(1);
        assertArrayEquals(new int[]{grey(101), grey(102)}, produce(p));
        assertArrayEquals(new int[]{0, grey(101)}, p.extractChannel(new int[]{0, rgb(1)}, 1));
    }

    @Test
    public void scaleHistogramAndReplay() {
        ImageProducerAdapter p = rgbProducer();
        p.setScale(0.5f);
        p.setCreateHistogramm(true);
        int[] expected = {rgb(0), rgb(2), rgb(4), rgb(6)};
        assertArrayEquals(expected, produce(p));
        assertEquals(1, p.getHistogramm()[0][50]);
        assertEquals(0, p.getHistogramm()[0][51]);
        assertArrayEquals(new int[]{1, 1, 1}, p.getMax());

        int productions = ImageProducerAdapter.count;
        assertArrayEquals(expected, produce(p));
        assertEquals(productions, ImageProducerAdapter.count);
    }

    @Test
    public void histogramWithoutScaling() {
        ImageProducerAdapter p = rgbProducer();
        p.setCreateHistogramm(true);
        produce(p);
        // green of pixel i is 100 + i: each of 100..111 once
        int[] green = p.getHistogramm()[1];
        for (int v = 100; v < 112; v++) {
            assertEquals(1, green[v]);
        }
        assertArrayEquals(new int[]{1, 1, 1}, p.getMin());
    }

    @Test
    public void roiWithHistogramOrScale() {
        ImageProducerAdapter p = rgbProducer();
        p.setROI(new Rectangle(1, 1, 2, 2));
        p.setCreateHistogramm(true);
        assertArrayEquals(new int[]{rgb(5), rgb(6), rgb(9), rgb(10)}, produce(p));
        // red of the region's pixels 5, 6, 9, 10
        int[] red = p.getHistogramm()[0];
        assertEquals(1, red[50] & red[60] & red[90] & red[100]);
        assertEquals(0, red[0] | red[80] | red[110]);

        p = rgbProducer();
        p.setROI(new Rectangle(1, 1, 2, 2));
        p.setScale(0.5f);
        assertArrayEquals(new int[]{rgb(5)}, produce(p));
    }

    @Test
    public void smoothScaleToSize() {
        byte[] grey = new byte[16];
        for (int i = 0; i < 16; i++) {
            grey[i] = (byte) (i * 4);
        }
        ImageProducerAdapter p = (ImageProducerAdapter) new RawImageReader(4, 4, grey, false, 1).getProducer(0);
        p.setScale(new Dimension(2, 2));
        p.setSmooth(new Float(1));
        // each value is the mean of a 2x2 block: (a + a+4 + a+16 + a+20) / 4
        assertArrayEquals(new int[]{grey(10), grey(18), grey(42), grey(50)}, produce(p));
    }

    @Test
    public void consumerLeavingInImageComplete() {
        final ImageProducerAdapter p = rgbProducer();
        Consumer leaving = new Consumer() {
            public void imageComplete(int status) {
                super.imageComplete(status);
                p.removeConsumer(this);
            }
        };
        p.addConsumer(leaving);
        produce(p);
        assertEquals(ImageConsumer.STATICIMAGEDONE, leaving.status);
    }

    @Test
    public void histogramOfPackedPalette() {
        // 1 bit per pixel: index 1 (blue) for the first 4 pixels, index 0 (red) for the last 4
        IndexColorModel redBlue = new IndexColorModel(1, 2, new byte[]{-1, 0}, new byte[2], new byte[]{0, -1});
        FilteredImageProducerAdapter p = new FilteredImageProducerAdapter(
                new ImageInfo(ColorInfo.getGreyscale(), new LayerInfo[]{new LayerInfo(8, 1)}));
        p.setProducer(new MemoryImageSource(8, 1, redBlue, new byte[]{(byte) 0xF0}, 0, 8));
        p.setCreateHistogramm(true);
        produce(p);
        assertEquals(4, p.getHistogramm()[0][255]);
        assertEquals(4, p.getHistogramm()[2][255]);
    }

    @Test
    public void producerErrorReachesConsumer() {
        ImageInfo info = new ImageInfo(ColorInfo.getGreyscale(), new LayerInfo[]{new LayerInfo(2, 2)});
        ImageProducerAdapter p = new ImageProducerAdapter(info) {
            public int getWidth() {
                return 2;
            }

            public int getHeight() {
                return 2;
            }

            protected void loadImage() throws IOException {
                throw new IOException();
            }
        };
        Consumer c = new Consumer();
        p.startProduction(c);
        assertEquals(ImageConsumer.IMAGEERROR, c.status);
        try {
            c.getArray();
        } catch (IllegalStateException e) {
            return;
        }
        throw new AssertionError();
    }
}
