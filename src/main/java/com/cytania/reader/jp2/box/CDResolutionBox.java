/*
 * Holds a resolution box with fixed 10-byte data: vertical then horizontal numerator and
 * denominator as 16-bit values, then a signed exponent byte for each. The fields come from either
 * the in-memory constructor or readData, and writeBox writes them back in the same order, so those
 * methods must change together.
 */
package com.cytania.reader.jp2.box;

import com.cytania.uio.RandomAccessInput;

import java.io.DataOutput;
import java.io.IOException;

public class CDResolutionBox extends Box {

    short verticalNumerator;
    short verticalDenominator;
    short horizontalNumerator;
    short horizontalDenominator;
    byte verticalExponent;
    byte horizontalExponent;

    public CDResolutionBox(int type, short verticalNumerator, short verticalDenominator,
                           short horizontalNumerator, short horizontalDenominator, byte verticalExponent, byte horizontalExponent) {
        // Data length 10 gives boxLength 18; the switch accepts only the two listed type codes and
        // throws for any other.
        super(10, Signature.get(type));
        switch (type) {
            case 1919251299:
            case 1919251300:
                this.verticalNumerator = verticalNumerator;
                this.verticalDenominator = verticalDenominator;
                this.horizontalNumerator = horizontalNumerator;
                this.horizontalDenominator = horizontalDenominator;
                this.verticalExponent = verticalExponent;
                this.horizontalExponent = horizontalExponent;
                return;
            default:
                throw new IllegalArgumentException(errorMessage);
        }
    }


    public CDResolutionBox(RandomAccessInput rai) throws IOException {
        super(rai);
    }

    public CDResolutionBox(RandomAccessInput rai, long offset) throws IOException {
        super(rai, offset);
    }

    CDResolutionBox(long length, long offset, byte[] typeBytes, RandomAccessInput rai) throws IOException {
        super(length, offset, typeBytes, rai);
    }

    protected void readData() throws IOException {
        verticalNumerator = rai.readShort();
        verticalDenominator = rai.readShort();
        horizontalNumerator = rai.readShort();
        horizontalDenominator = rai.readShort();
        verticalExponent = rai.readByte();
        horizontalExponent = rai.readByte();
    }

    /**
     * Writes straight from the fields and ignores canCopy, so boxes built in memory are written
     * too.
     */
    public void writeBox(DataOutput dos) throws IOException {
        writeHeader(dos);
        dos.writeShort(verticalNumerator);
        dos.writeShort(verticalDenominator);
        dos.writeShort(horizontalNumerator);
        dos.writeShort(horizontalDenominator);
        dos.writeByte(verticalExponent);
        dos.writeByte(horizontalExponent);
    }

    protected void checkSignature() throws IOException {
        assertEquals(Signature.CAPTURE_RESOLUTION, Signature.DEFAULT_DISPLAY_RESOLUTION);
    }

    /**
     * Numerator and denominator are taken as unsigned 16-bit values and scaled by 10 to the signed
     * exponent: 72, 1 and exponent 2 give 7200.0. A zero denominator yields Infinity, or NaN when
     * the numerator is also zero, and no exception.
     */
    public double getVerticalResolution() {
        return ((double) (verticalNumerator & 0xFFFF) / (verticalDenominator & 0xFFFF)) * Math.pow(10, verticalExponent);
    }

    public double getHorizontalResolution() {
        return ((double) (horizontalNumerator & 0xFFFF) / (horizontalDenominator & 0xFFFF)) * Math.pow(10, horizontalExponent);
    }

    private static final String errorMessage = "";
}
