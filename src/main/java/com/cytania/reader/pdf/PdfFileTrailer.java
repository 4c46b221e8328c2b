/*
 * Reads the start offset from the tail bytes of a file: the constructor scans them line by line
 * and getStart returns the result. main is a command-line debug aid that opens a file through
 * PdfReader and prints its cross-reference table.
 */
package com.cytania.reader.pdf;

import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.UIOStreamBuilder;
import com.cytania.uio.io.IOutils;

import java.io.File;
import java.io.IOException;

public class PdfFileTrailer {
    byte[] data;
    long startOffset;
    private static String keywords[];

    public long getStart() {
        return startOffset;
    }

    public PdfFileTrailer(byte[] data) {
        this.data = data;
        RandomAccessInput ro = null;
        try {
            ro = new UIOStreamBuilder(data).create();
            // Lines are trimmed before comparison. A match on keywords[1] parses the following
            // line as a decimal long. A match on keywords[0], or the end of the data, stops the
            // scan and leaves startOffset at 0.
            while (true) {
                String s = ro.readLine();
                if (s == null) {
                    break;
                }
                s = s.trim();
                if (keywords[1].equals(s)) {
                    String start = ro.readLine();
                    start = start.trim();
                    startOffset = Long.parseLong(start);
                    break;
                } else if (keywords[0].equals(s)) {
                    break;
                }
            }
        } catch (IOException e) {
            // I/O errors are printed rather than thrown, so the object is still built and getStart
            // may return 0.
            e.printStackTrace();
        } finally {
            IOutils.closeStream(ro);
        }
    }

    public static void main(String[] args) throws IOException {
        String s = args[0];
        System.out.println(s);
        PdfReader r = new PdfReader(new File(s));
        r.crossReferenceTable.debug();
    }

    static {
        String[] encoded = {"", "", ""};
        String[] decoded = new String[encoded.length];
        for (int k = 0; k < encoded.length; k++) {
            char[] chars = encoded[k].toCharArray();
            int i = 0;
            if (chars.length > 0) do {
                chars[i] ^= (i % 5 == 0) ? 56 : (i % 5 == 1) ? 88 : (i % 5 == 2) ? 12 : (i % 5 == 3) ? 24 : 49;
                i++;
            } while (i < chars.length);
            decoded[k] = new String(chars).intern();
        }
        keywords = decoded;
    }
}
