package com.cytania.reader.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cytania.java.ColorModel;
import com.cytania.reader.ColorInfo;
import com.cytania.reader.ColorInfoBuilder;
import com.cytania.reader.RawImageReader;
import com.cytania.reader.gif.GIFReader;
import com.cytania.reader.png.PngEncoder;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * The palettes as the readers build them: GIF (ColorTableByte, read), BMP and TGA (ColorTableInt of ARGB entries),
 * PSD (ColorTableByte3 of three planes), TIFF (PlanarColorTableShort, 16-bit planes).
 */
public class ColorTableTest {

    /** entry 1 is 0x28323c, entry 2 0xc86400 */
    static void assertEntries(ColorTable t, int alpha) {
        // Both the table's own model and a freshly created one must give the same colours.
        ColorModel[] models = {t.getColorModel(), t.createColorModel()};
        // For 16-bit tables each 8-bit value is scaled by 65535/255 = 257, so 40 becomes 10280.
        int max = t.getBitsPerSample() == 16 ? 65535 : 255, scale = max / 255;
        assertArrayEquals(new int[]{40 * scale, 50 * scale, 60 * scale, max},
                new int[]{t.getRed(1), t.getGreen(1), t.getBlue(1), t.getAlpha(1)});
        assertEquals(alpha * scale, t.getAlpha(2));
        // The alpha is forced on, so tables with a translucent entry still compare by colour.
        assertEquals(0xff28323c, t.getRGB(1) | 0xff000000);
        for (int i = 0; i < models.length; i++) {
            assertEquals(0xff28323c, models[i].getRGB(1) | 0xff000000);
            // Models report 8-bit components even for a 16-bit table.
            assertArrayEquals(new int[]{200, 100, 0}, new int[]{models[i].getRed(2), models[i].getGreen(2), models[i].getBlue(2)});
        }
    }

    @Test
    public void readersPalettes() throws Exception {
        // Planes of 4 entries: entry 1 is 40,50,60 (0x28323c), entry 2 is 200,100,0 (0xc86400).
        byte[] r = {10, 40, (byte) 200, 0}, g = {20, 50, 100, 0}, b = {30, 60, 0, 0};
        BufferedImage img = new BufferedImage(2, 2, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(2, 4, r, g, b));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "gif", out);
        assertEntries(new GIFReader(out.toByteArray()).getColorInfo(0).getColorTable(), 255);

        int[] argb = {0xff0a141e, 0xff28323c, 0x80c86400};
        // With 3 the 0x80 alpha of entry 2 is not used; with 4 it is.
        assertEntries(new ColorTable.ColorTableInt(8, argb, 3), 255);
        assertEntries(new ColorTable.ColorTableInt(8, argb, 4), 0x80);
        assertEntries(new ColorTable.ColorTableByte3(8, new byte[][]{r, g, b}, 3), 255);
        short[] planes = new short[12];
        for (int i = 0; i < 4; i++) {
            // Multiplying by 257 widens 8 to 16 bits (0x28 to 0x2828). The red, green and blue
            // planes follow one another.
            planes[i] = (short) ((r[i] & 0xff) * 257);
            planes[4 + i] = (short) ((g[i] & 0xff) * 257);
            planes[8 + i] = (short) ((b[i] & 0xff) * 257);
        }
        assertEntries(new ColorTable.PlanarColorTableShort(8, planes, 3), 255);
    }

    @Test
    public void pngOfATiffPaletteHasItsEntries() throws Exception {
        // a TIFF colour map: 16-bit red, green and blue planes of 4 entries
        final short[] planes = new short[12];
        for (int i = 0; i < planes.length; i++) {
            // planes[11] is 220*257 = 56540, above Short.MAX_VALUE, so the table must read the
            // planes unsigned.
            planes[i] = (short) (i * 20 * 257);
        }
        // Four pixels holding indices 0..3, with a palette given by the overriding getColorInfo.
        RawImageReader reader = new RawImageReader(4, 1, new byte[]{0, 1, 2, 3}, false, 1) {
            public ColorInfo getColorInfo(int imageIndex) {
                return new ColorInfoBuilder().setColorTable(new ColorTable.PlanarColorTableShort(8, planes, 3))
                        .setBitsPerSample(new int[]{8}).create();
            }
        };
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        new PngEncoder(png).encode(reader, 0);
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(png.toByteArray()));
        for (int i = 0; i < 4; i++) {
            // Entry i holds i*20, (4+i)*20 and (8+i)*20. For i = 1 that is 20, 100, 180.
            assertEquals(0xff000000 | i * 20 << 16 | (4 + i) * 20 << 8 | (8 + i) * 20, img.getRGB(i, 0));
        }
    }
}
