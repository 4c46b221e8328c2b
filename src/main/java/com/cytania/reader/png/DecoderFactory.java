/*
 * Picks the scanline decoder for a PNG from the color type that the reader's chunks report, and
 * hands the reader to the chosen decoder's constructor. The static initializer builds
 * messagePrefix from a character array before createDecoder can use it, and that prefix begins the
 * error message for an unsupported color type.
 */
package com.cytania.reader.png;

class DecoderFactory {

    static {
        // XOR-decodes the message prefix
        char[] chars = "".toCharArray();
        int i = 0;
        // Each character is XORed with a key that repeats every five positions, chosen by the
        // index modulo 5, and the result is interned into messagePrefix.
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        messagePrefix = new String(chars).intern();
    }

    static ScanlineFilter createDecoder(PngReader reader) {
        ScanlineFilter filter = null;
        int colortype = reader.chunks.getColorType();
        // png color types: 0 gray, 2 rgb, 3 palette, 4 gray with alpha, 6 rgba
        switch (colortype) {
            case 0:
                filter = new GrayscaleDecoder(reader);
                break;
            case 2:
                filter = new PngRgbTransparentReader(reader);
                break;
            case 3:
                filter = new PaletteDecoder(reader);
                break;
            case 4:
                filter = new PngGrayscaleReader(reader);
                break;
            case 6:
                filter = new PngRgbaReader(reader);
                break;
            default:
                // Any color type other than 0, 2, 3, 4 or 6 throws, with the unsupported value
                // appended to messagePrefix.
                throw new RuntimeException(messagePrefix + colortype);
        }
        return filter;
    }

    private static String messagePrefix;
}
