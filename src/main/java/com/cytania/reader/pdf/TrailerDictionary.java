package com.cytania.reader.pdf;

import com.cytania.uio.RandomAccessInput;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Reads the classic cross-reference section at start ("xref", subsections of "first count" lines and 20-byte
 * entries) and the trailer dictionary behind it; a /Prev entry leads to the older section, read the same way.
 */
public class TrailerDictionary {
    CRTSection section = new CRTSection();

    public TrailerDictionary(CrossReferenceTable xref, RandomAccessInput ro, long start) throws IOException {
        // Only the first section read becomes the head; older ones are linked through next by the
        // recursion below.
        if (xref.section == null) {
            xref.section = section;
        }
        ro.seek(start);
        String s = ro.readLine();
        // Whitespace around the keyword is ignored; anything else at start throws.
        if (s == null || !s.trim().equals("xref")) {
            throw new IOException("no cross-reference table at " + start);
        }
        while (true) {
            s = ro.readLine();
            if (s == null) {
                throw new IOException("no trailer");
            }
            s = s.trim();
            // startsWith, because the dictionary may begin on the keyword's own line.
            if (s.startsWith("trailer")) {
                break;
            }
            StringTokenizer st = new StringTokenizer(s);
            CRTSubsection sub = new CRTSubsection();
            sub.first = Integer.parseInt(st.nextToken());
            // Each subsection line gives the first object number and the count; exactly count
            // entry lines follow.
            sub.entries = new CREntry[Integer.parseInt(st.nextToken())];
            for (int i = 0; i < sub.entries.length; i++) {
                st = new StringTokenizer(ro.readLine());
                CREntry e = new CREntry();
                e.offset = Long.parseLong(st.nextToken());
                e.generation = Integer.parseInt(st.nextToken());
                // An entry is in use only for type "n"; any other type, such as "f", is not.
                e.inUse = st.nextToken().equals("n");
                sub.entries[i] = e;
            }
            section.subsections.add(sub);
        }
        // the dictionary: from behind the keyword until its << >> are balanced
        StringBuffer dict = new StringBuffer(s.substring(7));
        // Reads on until a << has been seen and every << has its >>; lines are joined with a
        // space.
        while (dict.indexOf("<<") < 0 || depth(dict.toString()) > 0) {
            s = ro.readLine();
            if (s == null) {
                throw new IOException("no trailer dictionary");
            }
            dict.append(' ').append(s);
        }
        int i = dict.indexOf("/Prev");
        if (i >= 0) {
            // The first token after /Prev, cut at whitespace, '/' or '>', is the byte offset of
            // the older section.
            long prev = Long.parseLong(new StringTokenizer(dict.substring(i + 5), " \t\r\n/>").nextToken());
            section.next = new TrailerDictionary(xref, ro, prev).section;
        }
    }

    private static int depth(String s) {
        int d = 0;
        // Stops one short of the end since each test looks at a pair; i++ skips the pair's second
        // char, so "<<<" counts once.
        for (int i = 0; i < s.length() - 1; i++) {
            if (s.charAt(i) == '<' && s.charAt(i + 1) == '<') {
                d++;
                i++;
            } else if (s.charAt(i) == '>' && s.charAt(i + 1) == '>') {
                d--;
                i++;
            }
        }
        return d;
    }
}
