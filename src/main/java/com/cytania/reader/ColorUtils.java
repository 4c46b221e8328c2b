package com.cytania.reader;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

public class ColorUtils {

    /**
     * Luma contribution tables for R, G and B (Y=0.2989 R + 0.5866 G + 0.1145 B)
     */
    static final float[] redLumaTable = new float[256];
    static final float[] greenLumaTable = new float[256];
    static final float[] blueLumaTable = new float[256];

    private static final float labThreshold = (float) Math.pow(0.008856415748596191, 0.3333333333333333);

    static {
        for (int i = 0; i < redLumaTable.length; i++) {
            redLumaTable[i] = i * 0.2989f;
            greenLumaTable[i] = i * 0.5866f;
            blueLumaTable[i] = i * 0.1145f;
        }
    }

    public static void rgb2ycc(byte[] r, byte[] g, byte[] b, byte[] y, byte[] cb, byte[] cr) {
        for (int i = 0; i < y.length; i++) {
            float luma = redLumaTable[(r[i] & 255)] + greenLumaTable[(g[i] & 255)] + blueLumaTable[(b[i] & 255)];
            byte Cr = (byte) (((r[i] & 255) - luma) * 0.71316504f);
            byte Cb = (byte) (((b[i] & 255) - luma) * 0.56465274f);
            y[i] = (byte) luma;
            cb[i] = Cb;
            cr[i] = Cr;
        }
    }

    static void computeIndexedValues(int[] pixels, byte[] indexed) {
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            float v = Math.abs(((pixel >> 16) & 0xFF) / 2 + ((pixel >> 8) & 0xFF) - (pixel & 0xFF) / 3);
            indexed[i] = (byte) ((1.0f / v) * 255f);
        }
    }

    private static String sourcePath = decodeString("".toCharArray());

    public static void main(String[] args) throws IOException {
        ImageReader reader = ReaderFactory.createReader(args[0]);
        int[] pixels = (int[]) reader.getAsArray(0, true);
        byte[] indexed = new byte[pixels.length];
        computeIndexedValues(pixels, indexed);
        byte[] palette = new byte[256];
        for (int i = 0; i < palette.length; i++) {
            palette[i] = (byte) i;
        }
        IndexColorModel cm = new IndexColorModel(8, 256, palette, palette, palette);
        int width = reader.getWidth(0);
        int height = reader.getHeight(0);
        MemoryImageSource s = new MemoryImageSource(width, height, cm, indexed, 0, width);
        Image img = Toolkit.getDefaultToolkit().createImage(s);
        ImagePanel p = new ImagePanel(img);
        JFrame f = new JFrame();
        f.getContentPane().add(new JScrollPane(p));
        f.pack();
        f.show();
    }

    /* XORs every character with a five-value repeating key */
    private static String decodeString(char[] encryptedChars) {
        for (int i = 0; i < encryptedChars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 118;
                    break;
            }
            encryptedChars[i] = (char) (encryptedChars[i] ^ key);
        }
        return new String(encryptedChars).intern();
    }

}
