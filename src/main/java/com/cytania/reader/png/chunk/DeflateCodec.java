package com.cytania.reader.png.chunk;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib compression of chunk data (compression method 0).
 */
public class DeflateCodec {

    public static byte[] compress(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // finish() was called, so deflating continues until all the input is out.
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        // Frees the native zlib memory.
        deflater.end();
        return out.toByteArray();
    }

    public static byte[] decompress(byte[] data, int off, int len) {
        Inflater inflater = new Inflater();
        inflater.setInput(data, off, len);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                // On truncated input or a preset dictionary, the loop stops and returns what has
                // been inflated so far instead of spinning.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buf, 0, n);
            }
        } catch (DataFormatException e) {
            // Corrupt data is reported as IllegalArgumentException, with only the message kept.
            throw new IllegalArgumentException(e.getMessage());
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }
}
