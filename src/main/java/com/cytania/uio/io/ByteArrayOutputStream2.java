package com.cytania.uio.io;

import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream that writes into the given array, from its start (again after reset).
 */
public class ByteArrayOutputStream2 extends ByteArrayOutputStream {
    public ByteArrayOutputStream2(byte[] b) {
        super(0);
        // Writes past the length of b go to a new, larger array, and b no longer receives them.
        buf = b;
    }
}
