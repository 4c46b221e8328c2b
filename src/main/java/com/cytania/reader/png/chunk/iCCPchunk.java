/*
 * Builds and parses an embedded ICC profile chunk whose payload is a profile name, a zero byte, a
 * compression-method byte and the compressed profile. The public String constructor encodes the
 * name and compresses the profile with DeflateCodec, then hands both to the private constructor,
 * which sizes the chunk and lets fillData write the bytes and checksum. The two reading
 * constructors take the name up to getNameLength, reject any compression method other than 0 with
 * InternalError and inflate the rest. getProfile hands out a copy of the uncompressed profile.
 */
package com.cytania.reader.png.chunk;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Embedded ICC profile chunk.
 */
public class iCCPchunk extends AbstractChunk {
    public static final String NAME = unmask(toMaskedChars(""));
    /**
     * strings[0] is the charset name used to encode and decode the profile name; strings[1] is the
     * InternalError message.
     */
    private static String[] strings = {unmask(toMaskedChars("")), unmask(toMaskedChars(""))};
    public static final int TYPE = name2int(unmask(toMaskedChars("")));
    protected String profileName;
    protected byte compression;
    private byte[] profile;

    public iCCPchunk(String name, byte[] uncompressedProfile) {
        this(encodeProfileName(name), DeflateCodec.compress(uncompressedProfile));
        // The private constructor never sets profile, so it is filled here with a clone, and later
        // writes to the caller's array do not reach the chunk.
        profile = uncompressedProfile.clone();
    }

    private iCCPchunk(byte[] name, byte[] compressedProfile) {
        // The extra 2 bytes are the zero separator and the compression byte; for example, a 4-byte
        // name and 100 compressed bytes give 106.
        super(TYPE, name.length + compressedProfile.length + 2);
        this.profileName = decodeProfileName(name);
        compression = 0;
        fillData(name, compressedProfile);
    }

    private void fillData(byte[] name, byte[] compressedProfile) {
        // This relies on length having been set by the super constructor, and p is the shared
        // write cursor that the following lines advance.
        data = new byte[length];
        p = 0;
        for (int i = 0; i < name.length; i++) {
            data[p++] = name[i];
        }
        data[p++] = 0;
        data[p++] = compression;
        System.arraycopy(compressedProfile, 0, data, p, compressedProfile.length);
        // The checksum must be computed only after every payload byte is in place.
        super.checksum = computeChecksum();
    }

    public iCCPchunk(byte[] data) {
        super(TYPE, data);
        int nameLength = getNameLength();
        // Unlike decodeProfileName, this uses the platform default charset.
        profileName = new String(data, 0, nameLength);
        // The compression byte sits just after the zero separator found at nameLength.
        compression = data[nameLength + 1];
        if (getCompression() != 0) throw new InternalError(strings[1]);
        // Skips the name, the separator and the compression byte.
        int skip = nameLength + 2;
        this.profile = DeflateCodec.decompress(data, skip, data.length - skip);
    }

    public iCCPchunk(RandomAccessInput in, long offset, int length) throws IOException {
        super(TYPE, in, offset, length);
        int nameLength = getNameLength();
        profileName = new String(this.data, 0, nameLength);
        compression = data[nameLength + 1];
        if (getCompression() != 0) throw new InternalError(strings[1]);
        int skip = nameLength + 2;
        this.profile = DeflateCodec.decompress(this.data, skip, this.data.length - skip);
    }

    public byte[] getProfile() {
        return profile.clone();
    }

    private static byte[] encodeProfileName(String name) {
        try {
            return name.getBytes(strings[0]);
        } catch (UnsupportedEncodingException e) {
            // If the charset is unsupported, the stack trace is printed and the chunk falls
            // through to an empty name.
            e.printStackTrace();
        }
        return new byte[0];
    }

    private static String decodeProfileName(byte[] name) {
        try {
            return new String(name, strings[0]);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getProfileName() {
        return profileName;
    }

    public byte getCompression() {
        return compression;
    }

    // Single-character strings get their first character flipped; longer ones pass unchanged.
    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length != 1) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 0x73;
        return chars;
    }

    // XORs every character with a rolling five-value key.
    private static String unmask(char[] chars) {
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
