package com.cytania.uio.io;

import java.io.IOException;

/**
 * Base64 over java.util.Base64.
 */
public class Base64 {

    public static String base64Encode(byte[] b) {
        // Standard alphabet with padding and no line breaks.
        return java.util.Base64.getEncoder().encodeToString(b);
    }

    /**
     * Decodes s ("" gives an empty array); a malformed s throws IOException.
     */
    public static byte[] base64Decode(String s) throws IOException {
        try {
            return java.util.Base64.getDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            // Only the message is kept; the cause is not chained.
            throw new IOException(e.getMessage());
        }
    }
}
