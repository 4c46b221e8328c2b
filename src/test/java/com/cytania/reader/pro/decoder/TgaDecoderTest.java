package com.cytania.reader.pro.decoder;

import static org.junit.Assert.assertEquals;

import com.cytania.java.Rectangle;
import com.cytania.reader.pro.ColorTable;
import com.cytania.reader.tga.TargaReader;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * Colour-mapped TGAs of 7x5 pixels built here; each index read is checked against the reader's own pixel through
 * the colour table. Rows are asked out of order, so rows already passed are read again.
 */
public class TgaDecoderTest {

    /** @param descriptor 0x20: origin top-left, 0: bottom-left (rows stored bottom-up) */
    static void assertRows(int type, Rectangle roi, int descriptor) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] header = {0, 1, type, 0, 0, 16, 0, 24, 0, 0, 0, 0, 7, 0, 5, 0, 8, descriptor};
        for (int i = 0; i < header.length; i++) {
            out.write(header[i]);
        }
        for (int i = 0; i < 16; i++) {
            out.write(i * 13);
            out.write(i * 7);
            out.write(255 - i * 11);
        }
        for (int y = 0; y < 5; y++) {
            // a run of 3, then 4 raw indices (type 9); or the same uncompressed (type 1)
            if (type == 9) {
                out.write(0x82);
                out.write(y);
                out.write(3);
            }
            for (int x = type == 9 ? 3 : 0; x < 7; x++) {
                out.write(x < 3 ? y : (x * 3 + y) % 16);
            }
        }
        TargaReader r = new TargaReader(out.toByteArray());
        int[] argb = (int[]) r.getAsArray(0, true);
        ColorTable table = r.getColorInfo(0).getColorTable();
        TgaDecoder d = new TgaDecoder(r, roi);
        int x0 = roi == null ? 0 : roi.x, y0 = roi == null ? 0 : roi.y;
        int[] rows = {0, 2, 1, 2, 0};
        for (int i = 0; i < rows.length; i++) {
            for (int x = 0; x < d.getImageWidth(); x++) {
                int index = d.getTile(0, rows[i]).getPixel(x, 0, null)[0];
                assertEquals(x + "," + rows[i], argb[(y0 + rows[i]) * 7 + x0 + x], table.getRGB(index));
            }
        }
    }

    @Test
    public void rowsGiveTheIndicesOfTheImageAndRegion() throws Exception {
        assertRows(1, null, 0x20);
        assertRows(9, null, 0x20);
        assertRows(9, new Rectangle(2, 1, 4, 3), 0x20);
    }

    @Test
    public void bottomUpRowsComeInImageOrder() throws Exception {
        assertRows(1, null, 0);
        assertRows(9, new Rectangle(2, 0, 4, 3), 0);
    }

    @Test
    public void rows16BitGiveTheSamplesOfTheProducer() throws Exception {
        // 4x1, origin top-left: red, green, blue with the alpha bit, then (10,5,20) without it
        int[] header = {0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 1, 0, 16, 0x21};
        int[] words = {0xFC00, 0x83E0, 0x801F, 10 << 10 | 5 << 5 | 20};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < header.length; i++) {
            out.write(header[i]);
        }
        for (int i = 0; i < words.length; i++) {
            out.write(words[i]);
            out.write(words[i] >> 8);
        }
        TargaReader r = new TargaReader(out.toByteArray());
        int[] argb = (int[]) r.getAsArray(0, true);
        TgaDecoder d = new TgaDecoder(r);
        for (int x = 0; x < words.length; x++) {
            int[] p = d.getTile(0, 0).getPixel(x, 0, null);
            assertEquals(Integer.toHexString(argb[x]), Integer.toHexString(p[3] * 0xFF000000 | p[0] << 19 | p[1] << 11 | p[2] << 3));
        }
    }
}
