/*
 * Converts 8-bit L*a*b* samples from three separate planes into opaque RGB pixels. convert reads
 * each plane at the same offset and recentres a and b around zero. labToRgb goes from Lab to XYZ
 * with the D65 white point, then through the standard XYZ-to-linear-sRGB matrix, and finally
 * scales and clamps the result to 0..255.
 */
package com.cytania.reader.eps;

public class LabConverter implements PixelConverter {
    // cube root of (6/29)^3, i.e. 6/29
    private static final float epsilon = (float) Math.pow(0.008856415748596191,
            0.3333333333333333);

    protected int bpp;

    public LabConverter(int bpp) {
        this.bpp = bpp;
    }

    public int[] convert(int[] out, int toIndex, Object[] rawData, int size) {
        byte[] L = (byte[]) rawData[0];
        byte[] a = (byte[]) rawData[1];
        byte[] b = (byte[]) rawData[2];
        for (int i = 0; i < size; i++) {
            int offset = toIndex + i * bpp;
            int x = L[offset] & 0xff;
            // The a and b bytes are stored offset by 128, so 0 becomes -128 and 255 becomes 127.
            // The later a > 128 fold therefore never fires for these inputs.
            int y = (a[offset] & 0xff) - 128;
            int z = (b[offset] & 0xff) - 128;
            out[i] = 0xff000000 + labToRgb(x, y, z);
        }
        return out;
    }

    boolean enabled = false;

    public int labToRgb(float l, float a, float b) {
        // Rescales the byte range 0..255 to 0..100, so 255 becomes 100 and 128 about 50.2.
        float L = (l * 100) / 255;
        a = a <= 128 ? a : a - 256;
        b = b <= 128 ? b : b - 256;

        // inverse of f(t): t = f^3, or (f - 16/116) / 7.787 for small values
        // (6/29)^3 = 6*6*6 / 29*29*29 = 216/24389 = 8.856415748596191E-3
        // Yn = 100

        float y;
        float fy;
        if (L < 8) {// 8 ~ 903.3 * 0.008856
            y = L / 903.3f;
            fy = 7.787f * y + 0.13793103f; // 0.13793103 ~ 16 / 116
        } else {
            // With L = 100, fy is 1.0 and y is 1, which the next step scales to 100.
            fy = L / 116.0f + 0.13793103f;
            y = fy * fy * fy;
        }
        y *= 100;

        float x = 0;
        float d = fy + (a / 500);
        // epsilon is about 0.2069, and values of d at or below it use the linear inverse. When a
        // is 0, d equals fy.
        if (d <= epsilon) {
            x = 95.047f * (d - 0.13793103f) / 7.787f; // 0.95047 * 100
        } else {
            x = 95.047f * d * d * d;
        }

        float z = 0;
        d = fy - (b / 200);
        if (d <= epsilon) {
            z = 108.883f * (d - 0.13793103f) / 7.787f; // 1.08883 * 100
        } else {
            z = 108.883f * d * d * d;
        }

        // [R]   [a b c][x]
        // [G] = [d e f][y]
        // [B]   [g h i][z]

        // a = 3.240479
        // b = -1.53715
        // c = -0.498535
        // d = -0.969256
        // e = 1.875992
        // f = 0.041556
        // g = 0.055648
        // h = -0.204043
        // i = 1.057311

        float f0 = 3.240479f * x - 1.537150f * y - 0.498535f * z;
        float f1 = -0.969256f * x + 1.875992f * y + 0.041556f * z;
        float f2 = 0.055648f * x - 0.204043f * y + 1.057311f * z;

        // Full-white input (L byte 255, a and b bytes 128) gives about 100 per channel, which this
        // step scales to roughly 255. Negative values drop to 0, and anything past 255 is clamped
        // below.
        f0 = f0 < 0 ? 0 : f0 * 2.55f;
        f1 = f1 < 0 ? 0 : f1 * 2.55f;
        f2 = f2 < 0 ? 0 : f2 * 2.55f;
        return ((f0 < 255 ? (int) f0 : 255) << 16)
                | ((f1 < 255 ? (int) f1 : 255) << 8)
                | (f2 < 255 ? (int) f2 : 255);
    }
}
