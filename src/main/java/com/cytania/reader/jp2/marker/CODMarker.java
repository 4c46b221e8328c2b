/*
 * Describes the default coding style for all components: flags in the style byte, progression
 * order, layer count, whether a multiple component transform is applied, decomposition levels,
 * code-block size and style, and the wavelet filter. The building constructor turns caller sizes
 * into compact exponent and nibble encodings. readMarker fills the raw fields from the stream, and
 * the getters decode them back to unsigned values and sizes. COCMarker reuses usesPrecincts, so
 * both markers apply the same rule for when precinct bytes follow the fixed fields.
 */
package com.cytania.reader.jp2.marker;

import com.cytania.reader.marker.Marker;
import com.cytania.uio.RandomAccessInput;

import java.io.DataOutput;
import java.io.IOException;

public class CODMarker extends Marker {
    public static final String NAME = decode("");

    /** precinct partition flag */
    public static final int CODING_STYLE_PRECINCTS_MASK = 0x01;
    /** SOP marker segments usage flag */
    public static final int CODING_STYLE_USE_SOP_MARKER_MASK = 0x02;
    /** EPH marker segments usage flag */
    public static final int CODING_STYLE_USE_EPH_MARKER_MASK = 0x04;

    /** Progression order layer-resolution-component-precinct */
    public static final int PROGRESSION_ORDER_LRLCP = 0;
    /** Progression order resolution-layer-component-precinct */
    public static final int PROGRESSION_ORDER_RLLCP = 1;
    /** Progression order resolution-precinct-component-layer */
    public static final int PROGRESSION_ORDER_RLPCL = 2;
    /** Progression order precinct-component-resolution-layer */
    public static final int PROGRESSION_ORDER_PCRLL = 3;
    /** Progression order component-precinct-resolution-layer */
    public static final int PROGRESSION_ORDER_CPRLL = 4;

    /** Selective arithmetic coding bypass */
    public static final int CODING_BLOCK_STYLE_BYPASS_MASK = 0x01;
    /** Reset context probabilities on coding pass boundaries */
    public static final int CODING_BLOCK_STYLE_RESET_MASK = 0x02;
    /** Termination on each coding pass */
    public static final int CODING_BLOCK_STYLE_TERMINATE_MASK = 0x04;
    /** Vertical causal context */
    public static final int CODING_BLOCK_STYLE_VERTICAL_MASK = 0x08;
    /** Predictable termination */
    public static final int CODING_BLOCK_STYLE_PREDICTABLE_TERMINATION_MASK = 0x10;
    /** Segmentation symbols are used */
    public static final int CODING_BLOCK_STYLE_SEGMENTATION_SYMBOLS_MASK = 0x20;

    /** Magic number for the 9-7 irreversible filter. */
    public static final int TRANSFORM_9_7_FILTER = 0;
    /** Magic number for the 5-3 reversible filter. */
    public static final int TRANSFORM_5_3_FILTER = 1;

    byte codingStyle;
    byte progressionOrder;
    short numberOfLayers;
    /** 0 no transform 1 component transformation performed */
    byte multipleComponentTransform;
    byte numberOfDecompositionLevels;
    /** length of code block s in log2(width) -2 */
    byte codeblockWidthExponent;
    /** height of code block s in log2(height) -2 */
    byte codeblockHeightExponent;
    byte codeblockStyle;
    byte transformation;
    byte[] precinctSizes;

    static final int[] emptyArray = new int[]{};

    /** Reverses the XOR scrambling of string constants. */
    private static String decode(String scrambled) {
        char[] chars = scrambled.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Code-block width and height must be powers of two from 4 to 1024, because sizeToExponent
     * rejects anything else with IllegalArgumentException. The reversible flag picks the 5-3
     * filter, otherwise the 9-7 filter. precinctWidths and precinctHeights give per-resolution
     * exponents, of which only the low four bits are kept.
     */
    public CODMarker(int codingStyle, int progressionOrder, int numberOfLayers, int multipleComponentTransform, int numberOfDecompositionLevels, int codeblockWidth, int codeblockHeight, byte codeBlockStyle, boolean reversible,
                     int[] precinctWidths, int[] precinctHeights) {
        // The fixed part is 12 bytes: length field 2, style 1, progression 1, layers 2, transform
        // flag 1, and five code-block and filter bytes. With precincts, one byte per resolution is
        // added, so 5 levels give 13 + 5 = 18. The precinct array takes its size from
        // precinctWidths.length, so that array needs numberOfDecompositionLevels+1 entries for the
        // length to match the bytes written.
        super(82, usesPrecincts(codingStyle) ? 13 + numberOfDecompositionLevels : 12);
        this.codingStyle = (byte) codingStyle;
        this.progressionOrder = (byte) progressionOrder;
        this.numberOfLayers = (short) numberOfLayers;
        this.multipleComponentTransform = (byte) multipleComponentTransform;
        this.numberOfDecompositionLevels = (byte) numberOfDecompositionLevels;
        this.codeblockWidthExponent = sizeToExponent(codeblockWidth);
        this.codeblockHeightExponent = sizeToExponent(codeblockHeight);
        this.codeblockStyle = codeBlockStyle;
        this.transformation = reversible ? (byte) TRANSFORM_5_3_FILTER : (byte) TRANSFORM_9_7_FILTER;
        if (usesPrecincts(codingStyle)) {
            precinctSizes = new byte[precinctWidths.length];
            // with the control flag set the first entry is filled before the bound check
            for (int r = 0; (r == 0 && JP2_MarkerFactory.controlFlag != 0) || r < precinctSizes.length; r++) {
                // Packs the height into the high nibble and the width into the low nibble, so
                // height 7 and width 5 become 0x75.
                precinctSizes[r] = (byte) (((precinctHeights[r] & 0x0f) << 4) | (precinctWidths[r] & 0x0f));
            }
        }
    }

    /**
     * Only bit 0 of the coding style is tested; the SOP and EPH bits do not change the segment
     * layout.
     */
    static boolean usesPrecincts(int codingStyle) {
        return (codingStyle & CODING_STYLE_PRECINCTS_MASK) != 0;
    }

    /**
     * Maps a size to log2(size) - 2, so 64 becomes 4 and 4 becomes 0; the getters reverse this
     * with 1 << (exponent + 2).
     */
    static byte sizeToExponent(int size) {
        switch (size) {
            case 1024:
                return 8;
            case 512:
                return 7;
            case 256:
                return 6;
            case 128:
                return 5;
            case 64:
                return 4;
            case 32:
                return 3;
            case 16:
                return 2;
            case 8:
                return 1;
            case 4:
                return 0;
            default:
                throw new java.lang.IllegalArgumentException();
        }
    }

    /**
     * Fields stay at their defaults until readMarker is called.
     */
    public CODMarker(RandomAccessInput in, long offset) throws IOException {
        super(in, offset);
    }

    /**
     * Reads from the current position of ro in the same order that writeMarker0 writes. It reads
     * decomposition levels + 1 precinct bytes only when bit 0 of the style is set.
     */
    public void readMarker() throws IOException {
        codingStyle = ro.readByte();
        progressionOrder = ro.readByte();
        numberOfLayers = ro.readShort();
        multipleComponentTransform = ro.readByte();
        numberOfDecompositionLevels = ro.readByte();
        codeblockWidthExponent = ro.readByte();
        codeblockHeightExponent = ro.readByte();
        codeblockStyle = ro.readByte();
        transformation = ro.readByte();
        if (usesPrecincts(codingStyle)) {
            precinctSizes = new byte[(numberOfDecompositionLevels & 0xff) + 1];
            ro.readFully(precinctSizes);
        }
    }

    protected void writeMarker0(DataOutput dp) throws IOException {
        dp.write(0xff);
        dp.write(82);
        dp.writeShort(getLength());
        dp.writeByte(codingStyle);
        dp.writeByte(progressionOrder);
        dp.writeShort(numberOfLayers);
        dp.writeByte(multipleComponentTransform);
        dp.writeByte(numberOfDecompositionLevels);
        dp.writeByte(codeblockWidthExponent);
        dp.writeByte(codeblockHeightExponent);
        dp.writeByte(codeblockStyle);
        dp.writeByte(transformation);
        // Precinct bytes are written whenever the array holds any, without checking the style bit.
        // A marker read without the precinct bit has a null array and writes none.
        if (precinctSizes != null && precinctSizes.length > 0) {
            dp.write(precinctSizes);
        }
    }

    public int getCodingStyle() {
        return (codingStyle & 0xff);
    }

    public int getProgressionOrder() {
        return (progressionOrder & 0xff);
    }

    public int getNumberOfLayers() {
        // Masking keeps layer counts above 32767 positive, returning the full unsigned 16-bit
        // range.
        return (numberOfLayers & 0xffff);
    }

    public boolean getUseMultipleComponentTransformation() {
        return (multipleComponentTransform & 0xff) != 0;
    }

    public int getNumberOfDecompositionLevels() {
        return (numberOfDecompositionLevels & 0xff);
    }

    public int getCodeblockWidth() {
        return (1 << ((codeblockWidthExponent & 0xff) + 2));
    }

    public int getCodeblockHeight() {
        return (1 << ((codeblockHeightExponent & 0xff) + 2));
    }

    public int getCodeblockStyle() {
        return (codeblockStyle & 0xff);
    }

    public int getTransformation() {
        return (transformation & 0xff);
    }

    /**
     * Returns the width exponent from the low nibble, or 15 when there is no precinct array; r
     * must be below the array length.
     */
    public int getPrecinctWidth(int r) {
        return (precinctSizes != null ? (precinctSizes[r] & 0x0f) : 15);
    }

    public int getPrecinctHeight(int r) {
        return (precinctSizes != null ? ((precinctSizes[r] >> 4) & 0x0f) : 15);
    }

    public String getName() {
        return NAME;
    }
}
