/*
 * Reads and writes a file-type box made of a major brand, a minor version and a list of compatible
 * brands, all 32-bit ints. Boxes built here always use the JP2 compatibility signature as major
 * brand. Boxes that are read accept only JP2 or MJP2 as major brand and otherwise fail with a
 * fixed message. writeBox emits the fields in the same order that readData consumes them.
 */
package com.cytania.reader.jp2.box;

import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.ReadUtil;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Class FileTypeBox
 *
 */

/*
    aligned(8) class FileTypeBox (bytes 16+4xN)
    extends Box {
        unsigned int(32) major_brand;
        unsigned int(32) minor_version;
        unsigned int(32)
            compatible_brands[]; // to end of the box
    }
*/
public class FileTypeBox extends Box {
    int majorBrand;
    int minorVersion;
    int compatibleBrands[];
    private static String errorMessage;

    static {
        // decode the obfuscated string constant
        char[] chars = "".toCharArray();
        // Each character is XORed with one of five keys picked by its index modulo 5, so indices
        // 0, 5 and 10 share a key; the interned result becomes the message thrown for an
        // unaccepted major brand.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        errorMessage = new String(chars).intern();
    }

    public FileTypeBox() {
        // Defaults to minor version 0 and a single JP2 compatible brand, which gives a length of
        // 12.
        this(0);
    }

    public FileTypeBox(int minorVersion) {
        this(minorVersion, new int[]{Signature.JP2_COMPATIBILITY.getType()});
    }

    public FileTypeBox(int minorVersion, int compatibleBrands[]) {
        // 8 covers the major brand and minor version, plus 4 per compatible brand, so two brands
        // give 16.
        super(8 + compatibleBrands.length * 4, Signature.FILE_TYPE);
        this.majorBrand = Signature.JP2_COMPATIBILITY.getType();
        this.minorVersion = minorVersion;
        this.compatibleBrands = compatibleBrands;
    }

    public FileTypeBox(RandomAccessInput rai) throws IOException {
        super(rai);
    }

    public FileTypeBox(RandomAccessInput rai, long position) throws IOException {
        super(rai, position);
    }

    FileTypeBox(long length, long offset, byte[] typeBytes, RandomAccessInput rai) throws IOException {
        super(length, offset, typeBytes, rai);
    }

    protected void checkSignature() throws IOException {
        assertEquals(Signature.FILE_TYPE);
    }

    protected void readData() throws IOException {
        majorBrand = rai.readInt();
        // Any other major brand rejects the box before anything else is read.
        if (majorBrand == Signature.JP2_COMPATIBILITY.getType() || majorBrand == Signature.MJP2_COMPATIBILITY.getType()) {
            minorVersion = rai.readInt();
            // Removes the 8-byte header and the two ints already read, then counts whole ints: a
            // box length of 28 gives 3 brands, and 30 also gives 3 because the remainder is
            // dropped.
            long size = (this.getLength() - 16) / 4;
            if (size < 0 || size > Integer.MAX_VALUE) {
                throw new IOException("Invalid box length: " + this.getLength());
            }
            compatibleBrands = new int[(int) size];
            ReadUtil.readFully(rai, compatibleBrands);
        } else throw new IOException(errorMessage);
    }

    public void writeBox(DataOutput output) throws IOException {
        writeHeader(output);
        output.writeInt(majorBrand);
        output.writeInt(minorVersion);
        for (int i = 0; i < compatibleBrands.length; i++) {
            output.writeInt(compatibleBrands[i]);
        }
    }
}
