/*
 * Base class for pixel converters that turn raw interleaved sample bytes into packed ints or into
 * one sample per pixel. Subclasses supply their native channel mask and a ColorModel.
 * setConvertToRGB switches destinationChannel between 7 and that native mask. getColorModel builds
 * the model on first use and keeps it. channelIndex turns a one-bit channel flag into the byte
 * offset of that sample within a pixel, and subclasses use it when extracting a channel.
 */
package com.cytania.reader.eps;

import com.cytania.reader.tiff.PixelConverter;

import java.awt.image.ColorModel;

abstract class AbstractPixelConverter implements PixelConverter {
    /**
     * if true - converts to RGB
     */
    boolean convertToRGB;

    /**
     * ColorModel
     */
    ColorModel colorModel;

    /**
     * Destination channel
     */
    long destinationChannel;
    /**
     * Prefix of the IllegalArgumentException message thrown by channelIndex for an unknown flag.
     * It is assigned once, in the static initializer.
     */
    private static String channelErrorMessage;

    /**
     * True sets destinationChannel to 7, the union of flags 1, 2 and 4. False restores
     * getOriginalChannel(). Either way, any value given earlier through setDestinationChannel is
     * replaced.
     */
    public void setConvertToRGB(boolean convertToRGB) {
        this.convertToRGB = convertToRGB;
        if (convertToRGB) {
            destinationChannel = 7L;
        } else {
            destinationChannel = getOriginalChannel();
        }
    }

    protected abstract long getOriginalChannel();

    public boolean isConvertToRGB() {
        return convertToRGB;
    }

    public ColorModel getColorModel() {
        // createColorModel runs only while no model is cached. After that, the same instance is
        // returned.
        if (colorModel == null) {
            colorModel = createColorModel();
        }
        return colorModel;
    }

    public void setDestinationChannel(long destinationChannel) {
        this.destinationChannel = destinationChannel;
    }

    public long getDestinationChannel() {
        return destinationChannel;
    }

    protected abstract ColorModel createColorModel();

    // maps a single channel flag to the index of its sample within a pixel
    int channelIndex(long channel) {
        // Flags 1, 2, 4 and 1048576 give indexes 0 to 3, and flags 4194304 to 33554432 give 0 to 3
        // again. For example, 8388608 gives 1. A combined mask such as 7, or 0, matches no case
        // and reaches the throw.
        if (channel == 1L) return 0;
        else if (channel == 2L) return 1;
        else if (channel == 4L) return 2;
        else if (channel == 1048576L) return 3;
        else if (channel == 4194304L) return 0;
        else if (channel == 8388608L) return 1;
        else if (channel == 16777216L) return 2;
        else if (channel == 33554432L) return 3;
        // The hex text of the rejected flag is appended, so 7 yields the prefix followed by "7".
        throw new IllegalArgumentException(channelErrorMessage + Long.toHexString(channel));
    }

    public abstract int[] convert(int[] dest, int offset, byte[] source, int width);

    public abstract byte[] convert(byte[] dest, int offset, byte[] source, int width);

    public abstract byte[] getChannel(byte[] dest, int offset, byte[] source, int width, long channel);

    public abstract short[] getChannel(short[] dest, int offset, byte[] source, int width, long channel);

    // strings are stored masked and unmasked when the class is loaded
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // Each char is XORed with one of five values picked by its position modulo 5, so
            // position 6 reuses the value of position 1. The result is interned.
            switch (i % 5) {
                case 0:
                    mask = 51;
                    break;
                case 1:
                    mask = 5;
                    break;
                case 2:
                    mask = 22;
                    break;
                case 3:
                    mask = 119;
                    break;
                default:
                    mask = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    static {
        // Runs once when the class loads, before any channelIndex call can need the message.
        channelErrorMessage = decode("");
    }
}
