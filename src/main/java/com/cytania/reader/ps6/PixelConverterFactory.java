package com.cytania.reader.ps6;

import com.cytania.reader.eps.MonochromeConverter;

/**
 * Creates the PixelConverter for a PSD colour mode. Samples wider than 8 bits are
 * reduced to their high byte. When there is one plane more than the mode has colours,
 * the first plane is the transparency.
 */
class PixelConverterFactory {
    /**
     * set by ChannelImageProducer while it creates a converter for a single channel
     */
    static boolean singleChannel;

    static PixelConverter createPixelConverter(int mode, int depth, byte[] colorModeData) {
        // Bytes per sample: depth 16 gives 2, and depth 1 or 8 gives 1.
        int bpp = depth > 8 ? depth / 8 : 1;
        switch (mode) {
            case 0: // Bitmap
                return new MonochromeConverter();
            case 2: // Indexed
                // The palette is the raw colour mode data: red at 0, green at 256, blue at 512.
                return new PlanarConverter(mode, bpp, 1, colorModeData);
            case 3: // RGB
                return new PlanarConverter(mode, bpp, 3, null);
            case 4: // CMYK
                return new PlanarConverter(mode, bpp, 4, null);
            case 9: // Lab
                return new LabPixelConverter(bpp);
            default: // Grayscale, Multichannel, Duotone
                // Read as grayscale from the first plane.
                return new PlanarConverter(1, bpp, 1, null);
        }
    }

    static class PlanarConverter implements PixelConverter {
        int mode;
        int bpp;
        int colors;
        byte[] palette;

        PlanarConverter(int mode, int bpp, int colors, byte[] palette) {
            this.mode = mode;
            this.bpp = bpp;
            this.colors = colors;
            this.palette = palette;
        }

        public int[] convert(int[] out, int offset, Object[] planes, int length) {
            // A plane beyond the mode's colours means plane 0 is alpha and the colours follow.
            int first = planes.length > colors ? 1 : 0;
            int[] v = new int[colors];
            for (int x = 0; x < length; x++) {
                // Steps bpp bytes per pixel and reads the first, high byte: pixel 3 at 16 bits is
                // index offset + 6.
                int idx = offset + x * bpp;
                // Without an alpha plane every pixel is opaque.
                int alpha = first == 1 ? ((byte[]) planes[0])[idx] & 0xff : 0xff;
                for (int c = 0; c < colors; c++) {
                    v[c] = ((byte[]) planes[first + c])[idx] & 0xff;
                }
                int rgb;
                switch (mode) {
                    case 2:
                        rgb = (palette[v[0]] & 0xff) << 16 | (palette[256 + v[0]] & 0xff) << 8 | palette[512 + v[0]] & 0xff;
                        break;
                    case 3:
                        rgb = v[0] << 16 | v[1] << 8 | v[2];
                        break;
                    case 4:
                        // stored inverted: 255 is no ink
                        rgb = v[0] * v[3] / 255 << 16 | v[1] * v[3] / 255 << 8 | v[2] * v[3] / 255;
                        break;
                    default:
                        rgb = v[0] << 16 | v[0] << 8 | v[0];
                }
                out[x] = alpha << 24 | rgb;
            }
            return out;
        }
    }
}
