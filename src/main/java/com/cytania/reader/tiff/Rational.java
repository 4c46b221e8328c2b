package com.cytania.reader.tiff;

/**
 * TIFF RATIONAL: a numerator over a denominator.
 */
public class Rational {
    public final long numerator;
    public final long denominator;

    /**
     * Both parts are long, so unsigned 32-bit TIFF values keep their full range.
     */
    public Rational(long numerator, long denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }
}
