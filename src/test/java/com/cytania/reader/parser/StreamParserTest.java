package com.cytania.reader.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.cytania.reader.eps.VKey;
import com.cytania.uio.UIOStreamBuilder;

import java.io.IOException;
import java.util.Vector;

import org.junit.Test;

public class StreamParserTest {
    /**
     * Shared by all Collectors, so entries from every listener land in one list in delivery order.
     */
    private Vector entries = new Vector();

    private class Collector implements ParserListener {
        private boolean go;

        Collector(boolean go) {
            this.go = go;
        }

        /**
         * Returning false asks the parser to stop.
         */
        public boolean gotToken(ParserEvent evt) {
            entries.addElement(evt.getEntry());
            return go;
        }
    }

    private void parse(StreamParser p, String text) throws IOException {
        byte[] b = text.getBytes("ISO-8859-1");
        p.parse(new UIOStreamBuilder(b).create(), 0, b.length);
    }

    private Entry entry(int i) {
        return (Entry) entries.elementAt(i);
    }

    @Test
    public void keysGiveOffsetArgumentsAndEndOfLine() throws IOException {
        StreamParser p = new StreamParser();
        VKey title = new VKey("%%Title:", VKey.KEY_TYPE_COMMENT);
        VKey flag = new VKey("flag", VKey.KEY_TYPE_NO_ARGS);
        p.register(title);
        p.register(flag);
        p.register(new VKey("", VKey.KEY_TYPE_NO_ARGS));
        p.addParserListener(title, new Collector(true));
        p.addParserListener(flag, new Collector(true));
        // a key may begin inside a partial match; CR LF, CR and the end of the stream end a line
        parse(p, "x %%%Title:  a\t\"b c\"\r\nflagX\r%%Title:\r%%Title: z");
        assertEquals(4, entries.size());
        assertSame(title, entry(0).key);
        // 3 is where the key itself begins; the first % of "%%%" only started a partial match.
        assertEquals(3, entry(0).offset);
        // end lies past the line end: 22 follows the CR LF at 20 and 21.
        assertEquals(22, entry(0).end);
        Arguments args = entry(0).getArguments(0);
        assertEquals("a", args.getArgument(0));
        // Quotes do not group words: the arguments are a, "b and c", split at the blanks and the
        // tab.
        assertEquals("c\"", args.getArgument(2));
        assertEquals("\"b", args.getArgument("\""));
        assertNull(args.getArgument("z"));
        assertSame(flag, entry(1).key);
        // A no-argument key ends right after its own text: "flag" spans 22..25, so the X is not
        // part of it.
        assertEquals(26, entry(1).end);
        // A lone CR ends the line: 37 follows the CR at 36.
        assertEquals(37, entry(2).end);
        assertNull(entry(2).getArguments(0).getArgument(""));
        assertEquals("z", entry(3).getArguments(0).getArgument(0));
        // The end of the stream ends the last line: 47 is the text length.
        assertEquals(47, entry(3).end);
    }

    @Test
    public void registeredUnderAParentGoesToItsListenersAndFalseStops() throws IOException {
        StreamParser p = new StreamParser();
        VKey parent = new VKey("begin", VKey.KEY_TYPE_COMMENT);
        VKey child = new VKey("data", VKey.KEY_TYPE_COMMENT);
        p.register(parent);
        p.register(child);
        // Registered under parent as well, data is handed to the parent's listener. That listener
        // returns false, so the begin line is never delivered.
        p.register(child, parent);
        p.addParserListener(parent, new Collector(false));
        parse(p, "data 1\nbegin 2\n");
        assertEquals(1, entries.size());
        assertSame(child, entry(0).key);
    }
}
