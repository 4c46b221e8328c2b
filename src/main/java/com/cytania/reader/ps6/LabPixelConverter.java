/*
 * Turns rows of 8-bit Lab channel bytes into packed ARGB ints. convert takes three channel arrays
 * for opaque pixels, or four with alpha first, and reads each pixel bpp bytes apart. labToRgb maps
 * the values through XYZ to RGB clamped to 0..255.
 */
package com.cytania.reader.ps6;

class LabPixelConverter implements PixelConverter {
    protected int bpp;
    /**
     * Cube root of 0.008856, about 0.2069; an fx or fz at or below it takes the linear segment
     * instead of the cube.
     */
    private static final float labEpsilon = (float) Math.pow(0.008856415748596191, 0.3333333333333333);

    public LabPixelConverter(int bpp) {
        this.bpp = bpp;
    }

    public int[] convert(int dst[], int offset, Object color[], int length) {
        if (color.length == 3) {
            byte l8[] = (byte[]) color[0];
            byte a8[] = (byte[]) color[1];
            byte b8[] = (byte[]) color[2];
            for (int x = 0; x < length; x++) {
                int idx = offset + x * bpp;
                int l = l8[idx] & 0xff;
                // The a and b bytes are centred on 128, so byte 128 gives 0; with an L byte of 0
                // every XYZ term is 0 and the pixel is 0xff000000.
                int a = (a8[idx] & 0xff) - 128;
                int b = (b8[idx] & 0xff) - 128;
                dst[x] = 0xff000000 | labToRgb(l, a, b);
            }
        } else {
            byte alpha8[] = (byte[]) color[0];
            byte l8[] = (byte[]) color[1];
            byte a8[] = (byte[]) color[2];
            byte b8[] = (byte[]) color[3];
            for (int x = 0; x < length; x++) {
                int idx = offset + x * bpp;
                int l = l8[idx] & 0xff;
                int a = (a8[idx] & 0xff) - 128;
                int b = (b8[idx] & 0xff) - 128;
                dst[x] = (alpha8[idx] & 0xff) << 24 | labToRgb(l, a, b);
            }
        }
        return dst;
    }

    int labToRgb(float L, float a, float b) {
        // L is rescaled from 0..255 to 0..100, so byte 255 gives 100.
        L = L * 100f / 255f;
        // values above 128 stand for negative numbers
        a = a <= 128 ? a : a - 256;
        b = b <= 128 ? b : b - 256;
        float var_y;
        float fy;
        if (L < 8.0f) {
            var_y = L / 903.3f;
            fy = 7.787f * var_y + (16f / 116f);
        } else {
            fy = L / 116f + (16f / 116f);
            var_y = fy * fy * fy;
        }

        // Y is brought to the 0..100 scale used by the white-point factors applied to X and Z
        // below.
        var_y *= 100f;
        float fx = fy + a / 500f;
        float var_x;
        if (fx <= labEpsilon) {
            var_x = 95.047f * (fx - 16f / 116f) / 7.787f;
        } else {
            var_x = 95.047f * fx * fx * fx;
        }

        float fz = fy - b / 200f;
        float var_z;
        if (fz <= labEpsilon) {
            var_z = 108.883f * (fz - 16f / 116f) / 7.787f;
        } else {
            var_z = 108.883f * fz * fz * fz;
        }

        // Observer= 2 degrees, Illuminant= D65
        float r = +3.240479f * var_x - 1.537150f * var_y - 0.498535f * var_z;
        float g = -0.969256f * var_x + 1.875992f * var_y + 0.041556f * var_z;
        float bl = +0.055648f * var_x - 0.204043f * var_y + 1.057311f * var_z;

        // Negative values clamp to 0 and the rest scale by 2.55, so a channel value of 100 reaches
        // about 255; anything at or above 255 becomes 255.
        r = (r < 0) ? 0 : (r * 2.55f);
        g = (g < 0) ? 0 : (g * 2.55f);
        bl = (bl < 0) ? 0 : (bl * 2.55f);

        int R = (r < 255) ? (int) r : 255;
        int G = (g < 255) ? (int) g : 255;
        int B = (bl < 255) ? (int) bl : 255;
        return R << 16 | G << 8 | B;
    }

    boolean enabled = false;
}
