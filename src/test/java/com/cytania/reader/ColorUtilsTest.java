package com.cytania.reader;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ColorUtilsTest {

    @Test
    public void rgb2yccPutsBlueInCbAndRedInCr() {
        byte[] r = {0, (byte) 255, 0}, g = {0, 0, (byte) 255}, b = {(byte) 255, 0, 0};
        byte[] y = new byte[3], cb = new byte[3], cr = new byte[3];
        ColorUtils.rgb2ycc(r, g, b, y, cb, cr);
        // Y = .2989 R + .5866 G + .1145 B, Cb = (B - Y) * .5647, Cr = (R - Y) * .7132
        assertArrayEquals(new byte[]{29, 76, (byte) 149}, y);
        // These are signed bytes. Blue alone gives (255 - 29) * .5647 ≈ 127.6, which lands on the
        // byte maximum 127.
        assertArrayEquals(new byte[]{127, -43, -84}, cb);
        assertArrayEquals(new byte[]{-20, 127, -106}, cr);
    }
}
