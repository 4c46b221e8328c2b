/*
 * Stores a label box whose whole data part is text in the class-wide charset, with no terminator
 * or length field; the box length alone bounds the string. The constructor sizes the box from the
 * encoded label, readData decodes exactly getDataLength bytes, and writeBox writes the encoding
 * back.
 */
package com.cytania.reader.jp2.box;

import com.cytania.uio.RandomAccessInput;

import java.io.DataOutput;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/*
   Label box: a string that fills the data part of the box.
*/
public class LabelBox extends Box {
    String label;

    static {
        // decode the obfuscated string constant
        char[] chars = "".toCharArray();
        // Each character is XORed with one of five keys picked by its index modulo 5, so indices
        // 0, 5 and 10 share a key; the interned result is the charset used for both reading and
        // writing.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        charset = new String(chars).intern();
    }

    public LabelBox(String label) throws IOException {
        super(encodedLength(label), Signature.LABEL);
        this.label = label;
    }
    /**
     * Declared without an initializer, so the value assigned by the static block above is kept.
     */
    private static String charset;

    /**
     * Static because it runs inside the super(...) argument, before an instance exists; it counts
     * encoded bytes, not characters.
     */
    private static long encodedLength(String label) throws UnsupportedEncodingException {
        return label.getBytes(charset).length;
    }

    public LabelBox(RandomAccessInput rai) throws IOException {
        super(rai);
    }

    public LabelBox(RandomAccessInput rai, long position) throws IOException {
        super(rai, position);
    }

    LabelBox(long length, long offset, byte[] typeBytes, RandomAccessInput rai) throws IOException {
        super(length, offset, typeBytes, rai);
    }

    protected void readData() throws IOException {
        // A negative length or one above Integer.MAX_VALUE throws before the array is allocated;
        // zero yields an empty label.
        long size = getDataLength();
        if (size < 0 || size > Integer.MAX_VALUE) {
            throw new IOException("Invalid box length: " + size);
        }
        byte[] text = new byte[(int) size];
        rai.readFully(text);
        label = new String(text, charset);
    }

    public void writeBox(DataOutput output) throws IOException {
        writeHeader(output);
        // Encodes again at write time, so the bytes match the length set in the constructor only
        // while label is unchanged.
        output.write(label.getBytes(charset));
    }

    protected void checkSignature() throws IOException {
        assertEquals(Signature.LABEL);
    }
}
