/*
 * Holds a colour specification box whose data starts with three bytes (method, precedence,
 * approximation) and then depends on the method: a 32-bit enumerated colour space with an optional
 * parameter block, an ICC profile that fills the rest of the box, or a 16-byte vendor id followed
 * by vendor data. The in-memory constructors compute the data length from these parts, readData
 * parses them after Box has seeked to the data start, and writeBox emits them in the same order.
 * EnumeratedParameters reads, writes and sizes its own 24- or 28-byte block.
 */
package com.cytania.reader.jp2.box;

import com.cytania.uio.RandomAccessInput;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class ColorSpecificationBox extends Box {

    public static final int METHOD_ENUMERATED_COLORSPACE = 1;
    public static final int METHOD_RESTRICTED_ICC_PROFILE = 2;
    public static final int METHOD_ANY_ICC_PROFILE = 3;
    public static final int METHOD_VENDOR_COLOR = 4;

    public static final int ENUM_CS_BI_LEVEL_WHITE_IS_0 = 0;
    public static final int ENUM_CS_YCBCR_1 = 1;
    public static final int ENUM_CS_YCBCR_2 = 3;
    public static final int ENUM_CS_YCBCR_3 = 4;
    public static final int ENUM_CS_PHOTO_YCC = 9;
    public static final int ENUM_CS_CMY = 11;
    public static final int ENUM_CS_CMYK = 12;
    public static final int ENUM_CS_YCCK = 13;
    public static final int ENUM_CS_CIE_LAB = 14;
    public static final int ENUM_CS_BI_LEVEL = 15;
    public static final int ENUM_CS_SRGB = 16;
    public static final int ENUM_CS_GRAYSCALE = 17;
    public static final int ENUM_CS_SYCC = 18;
    public static final int ENUM_CS_CIE_JAB = 19;
    public static final int ENUM_CS_E_SRGB = 20;
    public static final int ENUM_CS_ROMM_RGB = 21;
    public static final int ENUM_CS_YPBPR_1125_60 = 22;
    public static final int ENUM_CS_YPBPR_1250_50 = 23;
    public static final int ENUM_CS_E_SYCC = 24;

    public static final int APPROXIMATION_ACCURATELY = 1;
    public static final int APPROXIMATION_QUALITY_EXCEPTIONAL = 2;
    public static final int APPROXIMATION_QUALITY_REASONABLE = 3;
    public static final int APPROXIMATION_QUALITY_POOR = 4;

    /**
     * Stored as signed bytes; getPrecedence masks to 0..255, but the method and approximation
     * getters return the signed value.
     */
    byte method;
    byte precedence;
    byte approximation;
    int enumeratedColorSpace;
    byte[] profile;
    EnumeratedParameters enumeratedParameters;
    byte[] vendorId;
    byte[] vendorData;

    private static final String errorMessage = "";

    /**
     * Data length is the 3 leading bytes plus a 4-byte colour space plus the parameter block: sRGB
     * with no parameters gives 7 and boxLength 15, and with a 28-byte block 35. A colour space
     * outside the listed values throws; precedence and approximation stay 0.
     */
    public ColorSpecificationBox(int enumeratedColorSpace, EnumeratedParameters parameters) {
        super(7 + (parameters != null ? parameters.encodedSize() : 0), Signature.COLOR_SPECIFICATION);
        switch (enumeratedColorSpace) {
            case ENUM_CS_BI_LEVEL_WHITE_IS_0:
            case ENUM_CS_YCBCR_1:
            case ENUM_CS_YCBCR_2:
            case ENUM_CS_YCBCR_3:
            case ENUM_CS_PHOTO_YCC:
            case ENUM_CS_CMY:
            case ENUM_CS_CMYK:
            case ENUM_CS_YCCK:
            case ENUM_CS_CIE_LAB:
            case ENUM_CS_BI_LEVEL:
            case ENUM_CS_SRGB:
            case ENUM_CS_GRAYSCALE:
            case ENUM_CS_SYCC:
            case ENUM_CS_CIE_JAB:
            case ENUM_CS_E_SRGB:
            case ENUM_CS_ROMM_RGB:
            case ENUM_CS_YPBPR_1125_60:
            case ENUM_CS_YPBPR_1250_50:
            case ENUM_CS_E_SYCC:
                this.enumeratedColorSpace = enumeratedColorSpace;
                if (guard)
                    break;
                this.enumeratedParameters = parameters;
                method = METHOD_ENUMERATED_COLORSPACE;
                return;
        }
        throw new IllegalArgumentException(errorMessage);
    }

    /**
     * Accepts only methods 2 and 3; the data length is the 3 leading bytes plus the whole profile,
     * so a 100-byte profile gives 103.
     */
    public ColorSpecificationBox(byte[] profile, int method) {
        super(3 + profile.length, Signature.COLOR_SPECIFICATION);
        this.profile = profile;
        switch (method) {
            case METHOD_RESTRICTED_ICC_PROFILE:
            case METHOD_ANY_ICC_PROFILE:
                this.method = (byte) method;
                if (guard)
                    break;
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Callers must pass a 16-byte vendorId: the length counts 16 bytes for it, while writeBox
     * writes the array as given.
     */
    public ColorSpecificationBox(byte[] vendorId, byte[] vendorData) {
        super(19 + vendorData.length, Signature.COLOR_SPECIFICATION);
        method = METHOD_VENDOR_COLOR;
        this.vendorId = vendorId;
        this.vendorData = vendorData;
    }

    public ColorSpecificationBox(RandomAccessInput rai) throws IOException {
        super(rai);
    }

    public ColorSpecificationBox(RandomAccessInput rai, long offset) throws IOException {
        super(rai, offset);
    }

    ColorSpecificationBox(long length, long offset, byte[] typeBytes, RandomAccessInput rai) throws IOException {
        super(length, offset, typeBytes, rai);
    }

    protected void checkSignature() throws IOException {
        assertEquals(Signature.COLOR_SPECIFICATION);
    }

    protected void readData() throws IOException {
        method = rai.readByte();
        precedence = rai.readByte();
        approximation = rai.readByte();
        if (method == METHOD_ENUMERATED_COLORSPACE) {
            enumeratedColorSpace = rai.readInt();
            // Only CIE Lab and CIE Jab carry a parameter block; other enumerated spaces end after
            // the 4-byte colour space.
            switch (enumeratedColorSpace) {
                case ENUM_CS_CIE_LAB:
                case ENUM_CS_CIE_JAB:
                    enumeratedParameters = new EnumeratedParameters(rai, enumeratedColorSpace);
                    if (guard)
                        break;
            }
            return;
        }
        if (method == METHOD_RESTRICTED_ICC_PROFILE || method == METHOD_ANY_ICC_PROFILE) {
            // The profile fills the box after the 8-byte header and the 3 leading bytes, so a
            // 111-byte box holds a 100-byte profile.
            profile = new byte[checkedSize((long) boxLength - 11)];
            rai.readFully(profile);
            if (!guard)
                return;
        }
        if (method == METHOD_VENDOR_COLOR) {
            vendorId = new byte[16];
            rai.readFully(vendorId);
            // Vendor data runs from the pointer after the 16-byte id to the end of the box,
            // measured with getDistance.
            vendorData = new byte[checkedSize(getDistance(rai.getFilePointer()))];
            rai.readFully(vendorData);
        }
    }

    /**
     * Checks a size taken from the file before an array is allocated: negative sizes, sizes beyond
     * the bytes left in the input, or sizes above Integer.MAX_VALUE throw IOException, so a
     * corrupt header cannot force a huge allocation; 5000 requested with 1000 bytes left throws.
     */
    private int checkedSize(long size) throws IOException {
        long available = rai.length() - rai.getFilePointer();
        if (size < 0 || size > available || size > Integer.MAX_VALUE) {
            throw new IOException(errorMessage);
        }
        return (int) size;
    }

    /**
     * enumeratedParameters must be non-null for CIE Lab and Jab, and any method other than 1 and 4
     * reaches the profile write, so profile must then be set.
     */
    public void writeBox(DataOutput dos) throws IOException {
        writeHeader(dos);
        dos.writeByte(method & 0xFF);
        dos.writeByte(precedence & 0xFF);
        dos.writeByte(approximation & 0xFF);
        if (method == METHOD_ENUMERATED_COLORSPACE) {
            dos.writeInt(enumeratedColorSpace);
            switch (enumeratedColorSpace) {
                case ENUM_CS_CIE_LAB:
                case ENUM_CS_CIE_JAB:
                    enumeratedParameters.write(dos);
                    if (guard)
                        break;
                default:
                    return;
            }
        }
        if (method == METHOD_VENDOR_COLOR) {
            dos.write(vendorId);
            dos.write(vendorData);
            return;
        }
        dos.write(profile);
    }

    public int getColorSpaceSpecificationMethod() {
        return method;
    }

    public int getEnumeratedColorSpace() {
        return enumeratedColorSpace;
    }

    public byte[] getProfile() {
        return profile;
    }

    public int getPrecedence() {
        return precedence & 0xFF;
    }

    /**
     * For value see APPROXIMATION_xxx constants
     */
    public int getColorspaceApproximation() {
        return approximation;
    }

    /**
     * Parameter block for CIE Lab and Jab: six 32-bit values and, only when non-zero, a 32-bit
     * illuminant; encodedSize, write and the CIE Lab read path must agree on the 24- or 28-byte
     * size.
     */
    public static class EnumeratedParameters {
        public static final long CIE_ILLUMINANT_D50 = 4470064;
        public static final long CIE_ILLUMINANT_D65 = 4470325;
        public static final long CIE_ILLUMINANT_D75 = 4470581;
        public static final long CIE_ILLUMINANT_SA = 21313;
        public static final long CIE_ILLUMINANT_SC = 21315;
        public static final long CIE_ILLUMINANT_F2 = 17970;
        public static final long CIE_ILLUMINANT_F7 = 17975;
        public static final long CIE_ILLUMINANT_F11 = 4600113;

        int lightnessRange;
        int lightnessOffset;
        int redGreenRange;
        int redGreenOffset;
        int blueYellowRange;
        int blueYellowOffset;
        long illuminant;

        public EnumeratedParameters(int lightnessRange, int lightnessOffset, int redGreenRange,
                                    int redGreenOffset, int blueYellowRange, int blueYellowOffset, long illuminant) {
            this.lightnessRange = lightnessRange;
            this.lightnessOffset = lightnessOffset;
            this.redGreenRange = redGreenRange;
            this.redGreenOffset = redGreenOffset;
            this.blueYellowRange = blueYellowRange;
            this.blueYellowOffset = blueYellowOffset;
            this.illuminant = illuminant;
        }

        /**
         * Leaves illuminant 0, so the block encodes to 24 bytes.
         */
        public EnumeratedParameters(int lightnessRange, int lightnessOffset, int redGreenRange,
                                    int redGreenOffset, int blueYellowRange, int blueYellowOffset) {
            this.lightnessRange = lightnessRange;
            this.lightnessOffset = lightnessOffset;
            this.redGreenRange = redGreenRange;
            this.redGreenOffset = redGreenOffset;
            this.blueYellowRange = blueYellowRange;
            this.blueYellowOffset = blueYellowOffset;
        }

        /**
         * Reads the illuminant only for CIE Lab; for CIE Jab the block is 24 bytes.
         */
        EnumeratedParameters(RandomAccessInput rai, int eColorSpace) throws IOException {
            this.lightnessRange = rai.readInt();
            this.lightnessOffset = rai.readInt();
            this.redGreenRange = rai.readInt();
            this.redGreenOffset = rai.readInt();
            this.blueYellowRange = rai.readInt();
            this.blueYellowOffset = rai.readInt();
            if (eColorSpace == ENUM_CS_CIE_LAB) {
                // readInt is sign-extended into the long and write casts it back to int, so the
                // same 32 bits round-trip.
                illuminant = rai.readInt();
            }
        }

        public void write(DataOutput dos) throws IOException {
            dos.writeInt(lightnessRange);
            dos.writeInt(lightnessOffset);
            dos.writeInt(redGreenRange);
            dos.writeInt(redGreenOffset);
            dos.writeInt(blueYellowRange);
            dos.writeInt(blueYellowOffset);
            // A zero illuminant counts as absent and is not written, matching encodedSize.
            if (illuminant != 0) {
                dos.writeInt((int) illuminant);
            }
        }

        /**
         * Returns the bytes write produces, whose length equals encodedSize.
         */
        public byte[] toByteArray() throws IOException {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            write(dos);
            dos.close();
            return baos.toByteArray();
        }

        int encodedSize() {
            return illuminant == 0 ? 24 : 28;
        }
    }
}
