/*
 * Reads a PPM-style text header and its packed pixel bits from a DataInput. readInt calls
 * skipWhitespace, which calls readCharSkipComments, so '#' comments and blanks are passed over
 * before each decimal number. readBit then takes bits one at a time through a BitSource cursor.
 * Parsing also depends on the shared statics PPMReader.branchFlag and EventSource.flowFlag.
 */
package com.cytania.reader.ppm;

import com.cytania.java.EventSource;

import java.io.DataInput;
import java.io.IOException;

class PpmHeaderReader {
    /**
     * Prefix of the IOException message that readInt throws; set once by the static initializer
     * below.
     */
    private static String errorPrefix;

    static {
        // decodes the message text
        char[] c = "".toCharArray();
        int i = 0;
        if (c.length > 0) do {
            // Each character is XORed with one of five keys, picked by its position modulo 5.
            switch (i % 5) {
                case 0:
                    c[i] ^= (char) 47;
                    break;
                case 1:
                    c[i] ^= (char) 43;
                    break;
                case 2:
                    c[i] ^= (char) 7;
                    break;
                case 3:
                    c[i] ^= (char) 21;
                    break;
                default:
                    c[i] ^= (char) 38;
                    break;
            }
            i++;
        } while (i < c.length);
        errorPrefix = new String(c).intern();
    }

    // Skips a '#' comment up to the line end and returns that line-end character;
    // any other character is returned as read.
    static char readCharSkipComments(DataInput in) throws IOException {
        char c = (char) in.readByte();
        boolean inComment = c == '#';
        while (true) {
            if (inComment) {
                c = (char) in.readByte();
            } else if (!PPMReader.branchFlag) {
                return c;
            }
            // Inside a comment, the state ends once '\n' or '\r' is read, so that line end is the
            // character the next pass returns.
            inComment = c != '\n' && c != '\r';
        }
    }

    static int readInt(DataInput in) throws IOException {
        boolean b = PPMReader.branchFlag;
        char c = skipWhitespace(in);
        if (c >= '0' && c <= '9') {
            int i = 0;
            digits:
            while (true) {
                // Digits accumulate left to right: for input "42 " the value is 4, then 42. The
                // space that ends the number is consumed and not pushed back, so the caller never
                // sees it.
                i = i * 10 + c - '0';
                c = readCharSkipComments(in);
                int next = c;
                do {
                    // next still equals c here, so this is a plain test for another digit.
                    if (next >= '0' && c <= '9') {
                        continue digits;
                    }
                    next = i;
                } while (b);
                if (EventSource.flowFlag) {
                    PPMReader.branchFlag = !b;
                }
                return next;
            }
        }
        // Reached when the first non-blank character is not a digit; the message is the prefix
        // followed by that character.
        throw new IOException(new StringBuffer(errorPrefix).append(c).toString());
    }

    // Returns the next character that is not a space, tab or line end.
    static char skipWhitespace(DataInput in) throws IOException {
        while (true) {
            char read = readCharSkipComments(in);
            char c = read;
            int blank = ' ';
            // A space skips this loop, so another character is read. With the flag clear, a tab or
            // line end breaks out to read again, and any other character is returned.
            while (c != blank) {
                c = read;
                blank = '\t';
                if (!PPMReader.branchFlag) {
                    if (c != blank && read != '\n' && read != '\r') {
                        return read;
                    }
                    break;
                }
            }
        }
    }

    static boolean readBit(BitSource bs, DataInput in)
            throws IOException {
        // A bitsLeft of -1 means the current byte is used up, so the next byte is loaded and bits
        // are taken from bit 7 down to bit 0.
        if (bs.bitsLeft == -1) {
            bs.currentByte = in.readByte();
            bs.bitsLeft = 7;
        }
        // The post-decrement moves to the next lower bit. For byte 0xA0 successive calls return
        // true, false, true, then five false, after which bitsLeft is -1 again and the next call
        // loads a new byte.
        return (bs.currentByte >> bs.bitsLeft-- & 1) != 0;
    }
}
