package com.cytania.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;

import org.junit.Test;

public class RawImageReaderTest {
    static final int W = 3, H = 2;
    /**
     * Six interleaved RGB pixels, the last with bytes above 127 to catch sign extension.
     */
    static final byte[] RGB = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, (byte) 200, (byte) 201, (byte) 202};
    /**
     * The same pixels stored as planes: all red, then all green, then all blue.
     */
    static final byte[] PLANAR = {1, 4, 7, 10, 13, (byte) 200, 2, 5, 8, 11, 14, (byte) 201, 3, 6, 9, 12, 15, (byte) 202};
    static final byte[] GREY = {0, 10, 20, (byte) 128, (byte) 250, (byte) 255};

    static int[] grab(ImageProducer p) throws InterruptedException {
        int[] pix = new int[W * H];
        PixelGrabber pg = new PixelGrabber(p, 0, 0, W, H, pix, 0, W);
        // Waits at most 5000 ms, and ALLBITS shows the whole image arrived rather than a timeout
        // or abort.
        pg.grabPixels(5000);
        assertEquals(ImageObserver.ALLBITS, pg.getStatus() & ImageObserver.ALLBITS);
        return pix;
    }

    static int[] argb(byte[] interleaved) {
        int[] pix = new int[interleaved.length / 3];
        for (int i = 0; i < pix.length; i++) {
            // & 255 drops the sign the byte carries, so (byte) 200 stays 200.
            pix[i] = 0xff000000 | (interleaved[3 * i] & 255) << 16 | (interleaved[3 * i + 1] & 255) << 8 | interleaved[3 * i + 2] & 255;
        }
        return pix;
    }

    static int[] grey(byte[] g) {
        int[] pix = new int[g.length];
        for (int i = 0; i < pix.length; i++) {
            // 0x10101 copies the value into blue, green and red, so 200 gives 0xffc8c8c8.
            pix[i] = 0xff000000 | (g[i] & 255) * 0x10101;
        }
        return pix;
    }

    @Test
    public void interleavedAndPlanarRgbGiveTheInputPixels() throws Exception {
        RawImageReader interleaved = new RawImageReader(W, H, RGB, false, 3);
        RawImageReader planar = new RawImageReader(W, H, PLANAR, true, 3);
        assertArrayEquals(argb(RGB), grab(interleaved.getProducer(0)));
        assertArrayEquals(argb(RGB), grab(planar.getProducer(0)));
        assertArrayEquals(argb(RGB), (int[]) interleaved.getAsArray(0, true));
        // For RGB both flag values give packed ints, while grey answers bytes when the flag is
        // false.
        assertArrayEquals(argb(RGB), (int[]) planar.getAsArray(0, false));
    }

    @Test
    public void greyGivesTheInputBytes() throws Exception {
        RawImageReader reader = new RawImageReader(W, H, GREY, false, 1);
        assertArrayEquals(grey(GREY), grab(reader.getProducer(0)));
        assertArrayEquals(GREY, (byte[]) reader.getAsArray(0, false));
        assertArrayEquals(grey(GREY), (int[]) reader.getAsArray(0, true));
    }

    @Test
    public void oneChannelOfInterleavedData() throws Exception {
        RawImageReader rgb = new RawImageReader(W, H, RGB, false, 3);
        // Green is every third byte starting from index 1.
        byte[] green = {2, 5, 8, 11, 14, (byte) 201};
        assertArrayEquals(green, (byte[]) rgb.getAsArray(0, 1, false));
        assertArrayEquals(grey(green), grab(rgb.getProducer(0, 1)));
        // the channel index steps by the channel count, not by 3
        RawImageReader one = new RawImageReader(W, H, GREY, false, 1);
        // With a single channel, channel 0 is the whole input.
        assertArrayEquals(GREY, (byte[]) one.getAsArray(0, 0, false));
        assertArrayEquals(grey(GREY), (int[]) one.getAsArray(0, 0, true));
        assertArrayEquals(grey(GREY), grab(one.getProducer(0, 0)));
    }

    @Test
    public void colorInfoAndSizes() throws Exception {
        RawImageReader rgb = new RawImageReader(W, H, RGB, true, 3);
        ColorInfo ci = rgb.getColorInfo(0);
        assertEquals(10, ci.getColorSpace());
        assertArrayEquals(new int[]{8, 8, 8}, ci.getBitsPerSample());
        assertEquals(W, rgb.getWidth(0));
        assertEquals(H, rgb.getHeight(0));
        assertEquals(3, rgb.getSamplesPerPixel(0));
        assertEquals(24, rgb.getPixelSize(0));
        assertEquals(0x40007, rgb.getAvailableChannels(0));
        RawImageReader grey = new RawImageReader(W, H, GREY, false, 1);
        assertEquals(12, grey.getColorInfo(0).getColorSpace());
        assertEquals(8, grey.getColorInfo(0).getBitsPerPixel());
        assertEquals(1, grey.getChannelCount(0));
    }

    @Test(expected = IllegalArgumentException.class)
    public void twoChannelsHaveNoProducer() {
        // Two channels have no producer and are refused.
        new RawImageReader(2, 2, new byte[8], false, 2).getProducer(0);
    }

    @Test(expected = RuntimeException.class)
    public void aChannelBeyondTheCountIsRefused() {
        // Channel 3 of three is past the end, and only RuntimeException is pinned.
        new RawImageReader(W, H, RGB, false, 3).getAsArray(0, 3, false);
    }
}
