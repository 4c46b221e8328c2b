/*
 * Represents a URL data-entry box: a 32-bit data reference followed by the location string's
 * bytes. It is either built from a Java string for writing or filled from a RandomAccessInput
 * through the Box constructors. readData and writeBox use the same layout: reference, string
 * bytes, then one zero byte. The raw bytes are the stored form, and getUrl turns them into a
 * String on first use with the class-wide charset.
 */
package com.cytania.reader.jp2.box;

import com.cytania.uio.RandomAccessInput;

import java.io.DataOutput;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Class DataEntryURLBox
 *
 */

/*
   Data entry URL box: a 32-bit value followed by the
   null-terminated location string.
*/
public class DataEntryURLBox extends Box {
    int dataReference;
    byte[] urlBytes;

    String url;
    private static String charset;

    static {
        // decode the obfuscated string constant
        char[] chars = "".toCharArray();
        // Each character is XORed with one of five keys chosen by its index modulo 5, so indices
        // 0, 5 and 10 share a key; the interned result is the charset used for every encode and
        // decode in this class.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        charset = new String(chars).intern();
    }

    public DataEntryURLBox(String url) throws UnsupportedEncodingException {
        // The length is 4 for the data reference, plus the encoded byte count, plus 1 for the zero
        // terminator, so a 10-byte URL gives 15; dataReference stays at its default 0.
        super(4 + url.getBytes(charset).length + 1, Signature.URL);
        urlBytes = url.getBytes(charset);
        this.url = url;
    }

    public DataEntryURLBox(RandomAccessInput rai) throws IOException {
        super(rai);
    }

    public DataEntryURLBox(RandomAccessInput rai, long position) throws IOException {
        super(rai, position);
    }

    DataEntryURLBox(long length, long offset, byte[] typeBytes, RandomAccessInput rai) throws IOException {
        super(length, offset, typeBytes, rai);
    }

    protected void checkSignature() throws IOException {
        assertEquals(Signature.URL);
    }

    protected void readData() throws IOException {
        dataReference = rai.readInt();
        // Subtracts the 8 header bytes, the 4 bytes just read and the terminator, so a box length
        // of 30 leaves 17 string bytes; the terminator itself is left unread.
        long size = boxLength - 12 - 1;
        if (size < 0 || size > Integer.MAX_VALUE) {
            throw new IOException("Invalid box length: " + boxLength);
        }
        urlBytes = new byte[(int) size];
        rai.readFully(urlBytes);
    }

    public void writeBox(DataOutput output) throws IOException {
        writeHeader(output);
        output.writeInt(dataReference);
        output.write(urlBytes);
        output.write(0);
    }

    public String getUrl() throws UnsupportedEncodingException {
        if (url == null) {
            // Decodes only once and caches the result; boxes built from a string already have url
            // set.
            url = new String(urlBytes, charset);
        }
        return url;
    }
}
