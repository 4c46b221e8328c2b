/*
 * Holds one image's parameters, taken from eight arguments in order: left, top, right and bottom
 * bounds, sample count, bits per sample, columns, and an operator name kept as text. It also
 * stores the data offset and the input they apply to. The constructor leaves lengthLimit at 0.
 * SEPARATOR wraps a single space.
 */
package com.cytania.reader.eps;

import com.cytania.reader.parser.Arguments;
import com.cytania.reader.parser.StringCharSequence;
import com.cytania.uio.RandomAccessInput;

class ImageParams {
    static final StringCharSequence SEPARATOR = new StringCharSequence(" ");
    RandomAccessInput input;
    int leftBound, topBound, rightBound, bottomBound;
    int sampleCount;
    int bitsPerSample;
    int columns;
    String operator;
    long dataOffset;
    long lengthLimit;

    /**
     * The first seven arguments are parsed with Integer.valueOf, so a non-numeric value throws
     * NumberFormatException before any later field is set.
     */
    public ImageParams(RandomAccessInput ro, Arguments args, long dataOffset) {
        int n = 0;
        this.leftBound = parseInt(args.getArgument(n++));
        this.topBound = parseInt(args.getArgument(n++));
        this.rightBound = parseInt(args.getArgument(n++));
        this.bottomBound = parseInt(args.getArgument(n++));
        this.sampleCount = parseInt(args.getArgument(n++));
        this.bitsPerSample = parseInt(args.getArgument(n++));
        this.columns = parseInt(args.getArgument(n++));
        // n is 7 here, so the eighth argument is stored unparsed.
        this.operator = args.getArgument(n);
        this.dataOffset = dataOffset;
        this.input = ro;
    }

    private static int parseInt(String s) {
        return Integer.valueOf(s);
    }

}
