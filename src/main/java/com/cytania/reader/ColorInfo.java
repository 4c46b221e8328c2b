package com.cytania.reader;

/**
 * Description of image pixel color. It is ImageReader's task to fill all fields for appropriate values
 * To create new ColorInfo use ColorInfoBuilder
 *
 */
public class ColorInfo {
    private static String[] labels = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};
    private static String[] monochromeNames = new String[]{decodeString(toXorChars(""))};
    private static String[] rgbNames = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};
    private static String[] cmykNames = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars(""))};
    private static String[] labNames = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};
    private static String[] ycckNames = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars(""))};
    private static String[] hsvNames = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars(""))};
    private static String[] hslNames = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};
    private static String[] xyzNames = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};
    private static String[] yuvNames = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};
    private static String[] quadNames = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars(""))};
    private static String[] indexedNames = new String[]{decodeString(toXorChars(""))};
    private static String[] alphaNames = new String[]{decodeString(toXorChars("")), decodeString(toXorChars(""))};
    private static String[] grayAlphaNames = new String[]{decodeString(toXorChars(""))};
    private static final String[][] colorNamesByType = buildColorNameTable();

    private static String[][] buildColorNameTable() {
        String[][] names = new String[20][0];
        names[1] = monochromeNames;
        names[2] = monochromeNames;
        names[3] = rgbNames;
        names[4] = cmykNames;
        names[5] = labNames;
        names[6] = ycckNames;
        names[7] = hsvNames;
        names[8] = hslNames;
        names[9] = xyzNames;
        names[10] = yuvNames;
        names[11] = quadNames;
        names[12] = indexedNames;
        names[13] = alphaNames;
        names[14] = grayAlphaNames;
        return names;
    }

    public static int getColorCount(int type) {
        return getColorNames(type).length;
    }

    public static String[] getColorNames(int type) {
        String[] names = colorNamesByType[type];
        String[] ret = EMPTY_NAMES;
        if (names != null) {
            ret = new String[names.length];
            System.arraycopy(names, 0, ret, 0, ret.length);
        }
        return ret;
    }

    /**
     * @return default ColorInfo
     */
    public static ColorInfo getDefault() {
        return getARGB();
    }

    /**
     * @return Greyscale 8 bits per sample without alpha
     */
    public static ColorInfo getGreyscale() {
        return new ColorInfoBuilder()
                .setColorSpace(12)
                .setBitsPerSample(new int[]{8}).create();
    }

    /**
     * @return RGB 8 bits per sample without alpha
     */
    public static ColorInfo getRGB() {
        return new ColorInfoBuilder()
                .setColorSpace(10)
                .setBitsPerSample(new int[]{8, 8, 8}).create();
    }

    /**
     * @return ARGB 8 bits per sample with alpha
     */
    public static ColorInfo getARGB() {
        return new ColorInfoBuilder()
                .setColorSpace(11)
                .setBitsPerSample(new int[]{8, 8, 8, 8}).create();
    }

    com.cytania.reader.pro.ColorTable colorTable;

    /**
     * color space index
     */
    int colorSpace;
    /**
     * number of bits per sample, i.e. {8, 8, 8, 8} is 32-bit argb
     */
    int[] bitsPerSample;
    /**
     * names of the color components
     */
    String[] colorNames;
    /**
     * number of extra bits added to the bits per pixel
     */
    int extraBits;
    boolean hasExtraFlag;
    private String cachedString;

    protected ColorInfo() {
    }

    /**
     * @return color space
     */
    public int getColorSpace() {
        return colorSpace;
    }

    /**
     * @return number of components (r, g, b, a) per pixel
     */
    public int getSamplesPerPixel() {
        return bitsPerSample.length;
    }

    /**
     * @param index
     * @return number of bits in nth component
     */
    public int getBitsPerSample(int index) {
        return bitsPerSample[index];
    }

    /**
     * @return number of bits in each component
     */
    public int[] getBitsPerSample() {
        int[] bits = new int[bitsPerSample.length];
        for (int i = 0; i < bits.length; i++) {
            bits[i] = bitsPerSample[i];
        }
        return bits;
    }

    private int computeBitsPerPixel() {
        int bitsPerPixel = 0;
        for (int i = 0; i < bitsPerSample.length; i++) {
            bitsPerPixel += bitsPerSample[i];
        }
        bitsPerPixel += extraBits;
        return bitsPerPixel;
    }

    public int getBitsPerPixel() {
        return computeBitsPerPixel();
    }

    public int getBytesPerPixel() {
        return (getBitsPerPixel() + 7) / 8;
    }

    public int getBytesPerSample(int component) {
        return (getBitsPerSample(component) + 7) / 8;
    }

    /**
     * @return names of components like RGBA or YCCK
     */
    public String[] getColorNames() {
        return colorNames.clone();
    }

    /**
     * @param name
     * @return -1 if name not found
     */
    public int getColorIndex(String name) {
        for (int i = 0; i < colorNames.length; i++) {
            if (name.equals(colorNames[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return number of components (r, g, b, a)
     */
    public int getColorCount() {
        return bitsPerSample.length;
    }

    public String toString() {
        if (cachedString == null) {
            StringBuffer buffer = new StringBuffer();
            String[] names = getColorNames();
            buffer.append(labels[3]);
            for (int i = 0; i < names.length; i++) {
                buffer.append(names[i]);
                if (i < names.length - 1) {
                    buffer.append(labels[2]);
                }
            }
            buffer.append(labels[5]);
            buffer.append(labels[1]);
            buffer.append(getBitsPerPixel());
            buffer.append("\n");
            buffer.append(labels[0]);
            buffer.append(getSamplesPerPixel());
            buffer.append("\n");
            buffer.append(labels[4]);
            int[] bits = bitsPerSample;
            for (int i = 0; i < bits.length; i++) {
                buffer.append(bits[i]);
                if (i < bits.length - 1) {
                    buffer.append(labels[2]);
                }
            }
            buffer.append("\n");
            cachedString = buffer.toString();
        }
        return cachedString;
    }

    /**
     * @return color table or null if not exists
     * @see com.cytania.reader.pro.ColorTable
     */
    public com.cytania.reader.pro.ColorTable getColorTable() {
        return colorTable;
    }

    static final String[] EMPTY_NAMES = new String[0];

    /* single-character strings get an extra XOR on their only character */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2 && chars.length != 0) {
            chars[0] = (char) (chars[0] ^ 43);
        }
        return chars;
    }

    /* XORs every character with a five-value repeating key */
    private static String decodeString(char[] encryptedChars) {
        for (int i = 0; i < encryptedChars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 43;
                    break;
            }
            encryptedChars[i] = (char) (encryptedChars[i] ^ key);
        }
        return new String(encryptedChars).intern();
    }

}
