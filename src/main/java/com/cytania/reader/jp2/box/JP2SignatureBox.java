/*
 * Holds the signature box, whose data is one 32-bit value that must equal the JP2 signature
 * content. The no-argument constructor fills in that value for writing. readData rejects any other
 * value with a fixed message, and writeBox emits the header and then the value.
 */
package com.cytania.reader.jp2.box;

import com.cytania.uio.RandomAccessInput;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Class JP2SignatureBox
 *
 */

/*
   Signature box: a single 32-bit signature content value.
*/
public class JP2SignatureBox extends Box {
    int signatureContent;
    private static String errorMessage;

    static {
        // decode the obfuscated string constant
        char[] chars = "".toCharArray();
        // Each character is XORed with one of five keys picked by its index modulo 5, so indices
        // 0, 5 and 10 share a key; the interned result is the message thrown on a content
        // mismatch.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        errorMessage = new String(chars).intern();
    }

    public JP2SignatureBox() {
        // 4 is the size of the single int.
        super(4L, Signature.JP2_SIGNATURE);
        signatureContent = Signature.JP2_SIGNATURE_CONTENT.getType();
    }

    public JP2SignatureBox(RandomAccessInput rai) throws IOException {
        super(rai);
    }

    public JP2SignatureBox(RandomAccessInput rai, long position) throws IOException {
        super(rai, position);
    }

    JP2SignatureBox(long length, long offset, byte[] typeBytes, RandomAccessInput rai) throws IOException {
        super(length, offset, typeBytes, rai);
    }

    protected void checkSignature() throws IOException {
        assertEquals(Signature.JP2_SIGNATURE);
    }

    protected void readData() throws IOException {
        signatureContent = rai.readInt();
        // Checked right after reading, so a file with the wrong content fails at this box.
        if (signatureContent != Signature.JP2_SIGNATURE_CONTENT.getType()) {
            throw new IOException(errorMessage);
        }
    }

    public void writeBox(DataOutput output) throws IOException {
        writeHeader(output);
        output.writeInt(signatureContent);
    }
}
