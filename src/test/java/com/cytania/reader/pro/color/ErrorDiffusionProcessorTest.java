package com.cytania.reader.pro.color;

import static com.cytania.reader.pro.color.ThresholdProcessorTest.ramp;
import static com.cytania.reader.pro.color.ThresholdProcessorTest.reduce;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ErrorDiffusionProcessorTest {

    static int ones(String bits) {
        int n = 0;
        for (int i = 0; i < bits.length(); i++) {
            n += bits.charAt(i) - '0';
        }
        return n;
    }

    @Test
    public void greyRampKeepsItsMeanRowByRow() throws Exception {
        ErrorDiffusionProcessor p = new ErrorDiffusionProcessor(ramp(64, 8));
        int sum = 0;
        for (int row = 0; row < 8; row++) {
            String bits = reduce(p, 1, 64);
            assertTrue(bits, bits.startsWith("0") && bits.endsWith("1"));
            sum += ones(bits);
        }
        // the ramp's mean is one half: about 32 of 64 pixels are white (the errors, shifted, round down a little)
        assertTrue("" + sum, sum > 8 * 28 && sum <= 8 * 33);
    }

    @Test
    public void rowWithPaddingSamples() throws Exception {
        // five 4-bit samples take three bytes: the sixth, padding, is not a pixel
        assertEquals(5, reduce(new ErrorDiffusionProcessor(ramp(5, 4)), 1, 5).length());
    }
}
