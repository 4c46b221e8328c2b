package com.cytania.reader.pro.color;

import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream that can hand its bytes over in an array of the caller's.
 */
class ReusableByteOutputStream extends ByteArrayOutputStream {

    /**
     * @return the bytes written, in reuse if it has their length
     */
    byte[] toByteArray(byte[] reuse) {
        // A reuse array of a different length is left untouched, and a new array is returned.
        if (reuse == null || reuse.length != count) {
            return toByteArray();
        }
        // buf and count are ByteArrayOutputStream's protected fields.
        System.arraycopy(buf, 0, reuse, 0, count);
        return reuse;
    }
}
