package com.cytania.reader.tga;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;

class TargaFooter {

    /**
     * Extension area offset and developer area offset.
     */
    long extensionOffset, developerOffset;

    /**
     * Signature string which may be used to identify Targa format version.
     */
    byte[] signature = new byte[16];

    /**
     * Dot terminator. 0x2E for a valid footer.
     */
    byte dotTerminator;

    /**
     * Null terminator. normally set to 0
     */
    byte nullTerminator;

    /**
     * Input with given TARGA file.
     */
    RandomAccessInput input;

    /**
     * Constructor
     *
     * @param input RandomAccessInput with given file
     * @throws IOException if any IO error occured
     */
    public TargaFooter(RandomAccessInput input) throws IOException {
        this.input = input;
        input.seek(input.length() - 26); // 26 is footer size.
        extensionOffset = input.readInt() & 0xFFFFFFFFL;
        developerOffset = input.readInt() & 0xFFFFFFFFL;
        input.readFully(signature);
        dotTerminator = input.readByte();
        nullTerminator = input.readByte();
    }

    private final static byte[] expectedSignature;
    private static String[] labels;
    static {
        labels = new String[5];
        labels[0] = decode("");
        labels[1] = decode("");
        labels[2] = decode("");
        labels[3] = decode("");
        labels[4] = decode("");

        expectedSignature = new byte[] {};
    }

    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 87;
                    break;
                case 1:
                    k = 12;
                    break;
                case 2:
                    k = 91;
                    break;
                case 3:
                    k = 57;
                    break;
                default:
                    k = 113;
                    break;
            }
            chars[i] = (char) (chars[i] ^ k);
        }
        return new String(chars).intern();
    }

    /**
     * @return true if the footer signature matches the expected signature.
     */
    public boolean isNewTarga() {
        for (int i = 0; i < signature.length; i++) {
            if(signature[i] != expectedSignature[i]) return false;
        }
        return true;
    }

    /**
     * @return true if the footer ends with a dot terminator followed by a null terminator.
     */
    public boolean isTarga() {
        return (dotTerminator & 0xFF) == 0x2E && nullTerminator == 0;
    }

    /**
     * @return string containing human readable representation of footer fields.
     */
    public String paramString() {
        StringBuffer sb = new StringBuffer();

        sb.append(labels[1]).append(Long.toHexString(extensionOffset)).append("\n");
        sb.append(labels[4]).append(Long.toHexString(developerOffset)).append("\n");
        sb.append(labels[3]).append(new String(signature)).append("\n");
        sb.append(labels[0]).append((char) dotTerminator).append("\n");
        sb.append(labels[2]).append(Integer.toHexString(nullTerminator)).append("\n");

        return sb.toString();
    }
}
