package com.cytania.reader.pdf;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.Test;

import com.cytania.uio.RandomAccessInput;
import com.cytania.uio.UIOStreamBuilder;

/**
 * PdfReader finds the xref offset through PdfFileTrailer, whose startxref keyword is a hidden literal (""), so it
 * never finds it: these tests start behind it, at the TrailerDictionary that PdfReader builds with that offset.
 */
public class TrailerDictionaryTest {
    /**
     * A ten-digit, zero-padded offset as xref entries use, e.g. pad(9) = "0000000009". The ten
     * leading zeros are enough for any int.
     */
    private static String pad(int v) {
        String s = "0000000000" + v;
        return s.substring(s.length() - 10);
    }

    @Test
    public void readsTheSectionsAndThePrevChain() throws IOException {
        StringBuffer b = new StringBuffer("%PDF-1.4\n");
        int o1 = b.length();
        b.append("1 0 obj << /Type /Catalog >> endobj\n");
        int x1 = b.length();
        // The first section uses LF line ends and one subsection for objects 0..1.
        b.append("xref\n0 2\n0000000000 65535 f \n" + pad(o1) + " 00000 n \n");
        b.append("trailer << /Size 2 /Root 1 0 R >>\nstartxref\n" + x1 + "\n%%EOF\n");
        int o3 = b.length();
        b.append("3 1 obj (x) endobj\n");
        int x2 = b.length();
        // The second section uses CR LF and two subsections; object 3 has generation 1.
        b.append("xref\r\n0 1\r\n0000000000 65535 f\r\n3 1\r\n" + pad(o3) + " 00001 n\r\n");
        // /Prev leads back to the first section, and the nested /Info dictionary must be skipped
        // over.
        b.append("trailer\r\n<<\r\n/Size 4 /Root 1 0 R /Info << /A 1 >>\r\n/Prev " + x1 + "\r\n>>\r\nstartxref\r\n" + x2 + "\r\n%%EOF\r\n");
        RandomAccessInput ro = new UIOStreamBuilder(b.toString().getBytes("ISO-8859-1")).create();

        CrossReferenceTable table = new CrossReferenceTable();
        // Reading starts at the last section, the one startxref names.
        new TrailerDictionary(table, ro, x2);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // debug prints to System.out. It is captured here and restored in finally so later output
        // goes to the console again.
        System.setOut(new PrintStream(out, true));
        try {
            table.debug();
        } finally {
            System.setOut(old);
        }
        // a section prints its (hidden, "") title, then per subsection "first count" and the entries:
        // offset, (hidden, "") separator, generation (both hex), in use; then the /Prev section
        assertEquals("\n0 1\n0fffffalse\n3 1\n" + Integer.toHexString(o3) + "1true\n"
                + "\n0 2\n0fffffalse\n" + Integer.toHexString(o1) + "0true\n", out.toString().replace(System.lineSeparator(), "\n"));
    }

    @Test(expected = IOException.class)
    public void refusesAnOffsetThatIsNoXrefSection() throws IOException {
        byte[] pdf = "%PDF-1.4\n1 0 obj << >> endobj\n".getBytes("ISO-8859-1");
        // Offset 0 points at "%PDF", not at an xref section.
        new TrailerDictionary(new CrossReferenceTable(), new UIOStreamBuilder(pdf).create(), 0);
    }
}
