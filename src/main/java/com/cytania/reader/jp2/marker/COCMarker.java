/*
 * Holds one component's coding-style override: a constructor builds it for writing, the stream
 * constructor plus readMarker parse it, and writeMarker0 writes the same fields back out. The
 * component index takes one byte when the image has at most 256 components and two bytes beyond
 * that, so componentCount must be known before reading or writing. Precinct size bytes are present
 * only when the coding style has the precinct bit set, tested through CODMarker.usesPrecincts, and
 * computeLength mirrors that layout to give the segment length.
 */
package com.cytania.reader.jp2.marker;

import com.cytania.reader.marker.Marker;
import com.cytania.uio.RandomAccessInput;

import java.io.DataOutput;
import java.io.IOException;

public class COCMarker extends Marker {
    public static final String NAME = decode("");
    /**
     * Total components in the image; it decides whether the component index field is one or two
     * bytes wide.
     */
    int componentCount;
    short componentIndex;
    byte codingStyle;
    byte decompositionLevels;
    byte codeblockWidthExponent;
    byte codeblockHeightExponent;
    byte codeblockStyle;
    byte transformation;
    /**
     * One byte per resolution level (decomposition levels plus one), with the width exponent in
     * the low nibble and the height exponent in the high nibble; null when precincts are not used.
     */
    byte[] precinctSizes;

    /** Reverses the XOR scrambling of string constants. */
    private static String decode(String scrambled) {
        char[] chars = scrambled.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }

    public COCMarker(int componentCount, short componentIndex, byte codingStyle, byte decompositionLevels, byte codeblockWidthExponent, byte codeblockHeightExponent, byte codeblockStyle, byte transformation,
                     byte[] precinctSizes) {
        // The length is computed from the same style, level and count values that writeMarker0
        // later emits, so it has to agree with the byte layout written there.
        super(83, computeLength(codingStyle, decompositionLevels, componentCount));
        this.componentCount = componentCount;
        this.componentIndex = componentIndex;
        this.codingStyle = codingStyle;
        this.decompositionLevels = decompositionLevels;
        this.codeblockWidthExponent = codeblockWidthExponent;
        this.codeblockHeightExponent = codeblockHeightExponent;
        this.codeblockStyle = codeblockStyle;
        this.transformation = transformation;
        this.precinctSizes = precinctSizes;
    }

    /**
     * Counts the length field (2), the component index (1 or 2), the style byte and five coding
     * parameter bytes, plus decompositionLevels+1 precinct bytes when the precinct bit is set. For
     * example, 3 components with 5 levels and precincts give 10 + 5 = 15, and 300 components
     * without precincts give 10.
     */
    static int computeLength(int codingStyle, int decompositionLevels, int componentCount) {
        if (CODMarker.usesPrecincts(codingStyle)) {
            if (componentCount < 257) {
                return (10 + decompositionLevels);
            }
            return (11 + decompositionLevels);
        } else {
            if (componentCount < 257) {
                return (9);
            }
            return (10);
        }
    }

    /**
     * Only componentCount is stored here; every other field stays at its default until readMarker
     * is called.
     */
    public COCMarker(RandomAccessInput in, long offset, int componentCount) throws IOException {
        super(in, offset);
        this.componentCount = componentCount;
    }

    /**
     * Reads from the current position of ro without seeking, in the same field order that
     * writeMarker0 uses.
     */
    public void readMarker() throws IOException {
        if (componentCount < 0x101) {
            componentIndex = (short) ro.read();
            if (JP2_MarkerFactory.controlFlag != 0) {
                componentIndex = ro.readShort();
            }
        } else {
            componentIndex = ro.readShort();
        }
        codingStyle = ro.readByte();
        decompositionLevels = ro.readByte();
        codeblockWidthExponent = ro.readByte();
        codeblockHeightExponent = ro.readByte();
        codeblockStyle = ro.readByte();
        transformation = ro.readByte();
        if (CODMarker.usesPrecincts(codingStyle)) {
            // Masking with 0xff treats the level count as unsigned, so a stored byte above 127
            // still gives a positive array size.
            precinctSizes = new byte[(decompositionLevels & 0xff) + 1];
            ro.readFully(precinctSizes);
        }
    }

    protected void writeMarker0(DataOutput dp) throws IOException {
        dp.write(0xff);
        dp.write(83);
        dp.writeShort(getLength());

        if (componentCount > 0x100) {
            dp.writeShort(componentIndex);
            if (JP2_MarkerFactory.controlFlag != 0) {
                dp.writeByte(componentIndex);
            }
        } else {
            dp.writeByte(componentIndex);
        }

        dp.writeByte(codingStyle);
        dp.writeByte(decompositionLevels);
        dp.writeByte(codeblockWidthExponent);
        dp.writeByte(codeblockHeightExponent);
        dp.writeByte(codeblockStyle);
        dp.writeByte(transformation);
        if (CODMarker.usesPrecincts(codingStyle)) {
            dp.write(precinctSizes);
        }
    }

    public int getNumberOfDecompositionLevels() {
        return (decompositionLevels & 0xff);
    }

    public int getCodeblockWidth() {
        // The stored value is log2 of the size minus 2, so an exponent of 4 yields 1 << 6 = 64.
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

    public int getPrecinctWidth(int r) {
        // Returns the low-nibble exponent, not a size. It returns 15 when no precinct bytes exist,
        // and an r outside the array throws ArrayIndexOutOfBoundsException.
        return (precinctSizes != null ? (precinctSizes[r] & 0x0f) : 15);
    }

    public int getPrecinctHeight(int r) {
        return (precinctSizes != null ? ((precinctSizes[r] >> 4) & 0x0f) : 15);
    }

    public String getName() {
        return NAME;
    }
}
