package com.cytania.reader.pro.color;

import static org.junit.Assert.assertEquals;

import com.cytania.reader.ColorInfo;
import com.cytania.reader.ColorInfoBuilder;
import com.cytania.reader.pro.TileInfo;
import com.cytania.reader.pro.TileProcessor;

import org.junit.Test;

public class ThresholdProcessorTest {

    /** a row of w grey samples of the given bits rising from 0 to their maximum */
    static TileInfo ramp(int w, int bits) {
        TileInfo t = new TileInfo(new ColorInfoBuilder().setColorSpace(12).setBitsPerSample(new int[]{bits}).create(),
                w, 1, new byte[][]{new byte[(w * bits + 7) / 8]});
        for (int x = 0; x < w; x++) {
            t.setPixel(x, 0, new int[]{x * ((1 << bits) - 1) / (w - 1)});
        }
        return t;
    }

    /** @return the row reduced to 1 bit in the colour space (1 white is 1, 2 white is 0), as a string of bits */
    static String reduce(TileProcessor p, int colorSpace, int w) throws Exception {
        ColorInfo bin = new ColorInfoBuilder().setColorSpace(colorSpace).setBitsPerSample(new int[]{1}).create();
        TileInfo target = new TileInfo(bin, w, 1, new byte[][]{new byte[(w + 7) / 8]});
        p.processTile(target);
        StringBuffer bits = new StringBuffer();
        for (int x = 0; x < w; x++) {
            bits.append(target.getPixel(x, 0, null)[0]);
        }
        return bits.toString();
    }

    @Test
    public void greyRampSplitsAtHalf() throws Exception {
        ThresholdProcessor p = new ThresholdProcessor(ramp(12, 8));
        assertEquals("000000111111", reduce(p, 1, 12));
        assertEquals("111111000000", reduce(p, 2, 12));
        p.setThreshold(200);
        assertEquals("000000000111", reduce(p, 1, 12));
    }
}
