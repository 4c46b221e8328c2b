package com.cytania.reader.scale;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class MedianScaleTest {

    @Test
    public void medianOfEachBlockAndChannel() {
        int[][] src = new int[4][4];
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++) {
                // Alpha 0x80, red x, green y, blue x + y.
                src[y][x] = 0x80000000 | x << 16 | y << 8 | x + y;
            }
        }
        // Top-left block: the reds 0xff, 1, 0, 1 sort to 0, 1, 1, 0xff and the third one, 1, is
        // taken. The blues 0xff, 1, 1, 2 give 2.
        src[0][0] = 0xffffffff;
        int[][] dst = new int[2][2];
        new MedianScale(4, 4, src, dst).doScale();
        // per channel the upper median of the 2x2 block: the white pixel moves no channel to 0xff
        assertArrayEquals(new int[]{0x80010102, 0x80030103}, dst[0]);
        assertArrayEquals(new int[]{0x80010303, 0x80030305}, dst[1]);
    }
}
