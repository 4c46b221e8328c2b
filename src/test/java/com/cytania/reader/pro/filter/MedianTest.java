package com.cytania.reader.pro.filter;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class MedianTest {

    @Test
    public void eachChannelTakesTheMinMedianOrMaxOfItsNeighbourhood() {
        int[][] source = new int[5][6];
        Random rnd = new Random(1);
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 6; x++) {
                source[y][x] = rnd.nextInt();
            }
        }
        for (int type = Median.TYPE_MIN; type <= Median.TYPE_MAX; type++) {
            Median median = new Median(type);
            // a second run of the same filter gives the same
            for (int run = 0; run < 2; run++) {
                int[][] target = median.filter(1, source);
                // target (x, y) is the pixel of the 3x3 neighbourhood around source (x, y), for each inner pixel
                for (int y = 1; y < 4; y++) {
                    for (int x = 1; x < 5; x++) {
                        int expected = 0;
                        for (int shift = 0; shift < 32; shift += 8) {
                            int[] window = new int[9];
                            for (int i = 0; i < 9; i++) {
                                window[i] = source[y - 1 + i / 3][x - 1 + i % 3] >> shift & 0xff;
                            }
                            Arrays.sort(window);
                            expected |= window[4 + 4 * type] << shift;
                        }
                        assertEquals(type + " " + x + "," + y, expected, target[y][x]);
                    }
                }
            }
        }
    }
}
